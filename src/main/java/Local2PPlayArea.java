/*
 * Play area for two players on one keyboard: two local boards, each bound to its own control set,
 * with a shared character display and info canvas between them. The area itself takes keyboard
 * focus and hands every press to both boards. Board callbacks such as sendAttack, admitLoss and
 * the drop-nugget calls identify the caller by reference and act on the opposite board or pattern.
 * start seeds both boards from the same clock value before starting them.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class Local2PPlayArea extends PlayArea implements KeyListener, Runnable
{
  public LocalBoard p1Board;
  public LocalBoard p2Board;
  public Local2PInfoDisplay infoDisplay;
  public CharacterDisplay charDisplay;

  KeyEvent ke;

  public Local2PPlayArea( Antimony a )
  {
    antimony = a;

    GridBagLayout g = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();

    // Both boards have the same size. Only the control sets differ.
    p1Board = new LocalBoard(antimony,this,Antimony.NUM_COLS,Antimony.NUM_ROWS,Antimony.GRID_SIZE,antimony.P1Controls);
    p2Board = new LocalBoard(antimony,this,Antimony.NUM_COLS,Antimony.NUM_ROWS,Antimony.GRID_SIZE,antimony.P2Controls);

    charDisplay = new CharacterDisplay(antimony,140,Antimony.FIELD_HEIGHT,true);
    infoDisplay = new Local2PInfoDisplay(antimony,charDisplay.getWidth(),93);

    setLayout(g);

    // Row one holds the p1 preview, the info canvas and the p2 preview; REMAINDER ends the row, so
    // the boards and the character display form row two in the same column order.
    gc.anchor = GridBagConstraints.NORTHWEST;

    gc.weightx = 1;
    add(p1Board.preview,gc);

    gc.weightx = 1;
    add(infoDisplay,gc);

    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 2;
    add(p2Board.preview,gc);

    gc.gridwidth = 1;
    gc.weightx = 1;
    add(p1Board,gc);

    gc.gridwidth = 1;
    gc.weightx = 1;
    add(charDisplay,gc);

    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1;
    add(p2Board,gc);

    validate();
    setSize(900,900);

    setFocusable(true);

    // Children are made non-focusable so focus stays on this panel, whose own listener receives
    // the keys.
    infoDisplay.setFocusable(false);
    p1Board.setFocusable(false);
    p2Board.setFocusable(false);
    p1Board.preview.setFocusable(false);
    p2Board.preview.setFocusable(false);

    addKeyListener(this);

    validate();
  }

  public void admitLoss ( Board b )
  {
    // Any board other than p1Board is treated as player 2, here and in the routing methods below.
    if ( b == p1Board )
    {
      p1Board.youLost();
      p2Board.youWon();
    }
    else
    {
      p2Board.youLost();
      p1Board.youWon();
    }
  }

  public void sendAttack ( Board b, int n )
  {
    if ( b == p1Board )
      p2Board.displayAttack(n);
    else
      p1Board.displayAttack(n);
  }

  public Nugget getDropNug ( Board b, int x, int y )
  {
    // Player 1's drops come from the remote character's pattern and player 2's from the local one,
    // each as a clone of the pattern cell rather than the cell itself.
    if ( b == p1Board )
      return (Nugget)antimony.remoteCharacter.pattern[x][y].clone();
    else
      return (Nugget)antimony.localCharacter.pattern[x][y].clone();
  }

  public void charDispSetDropped ( Board b, int x, int y )
  {
    // Player 1 marks the remote pattern and player 2 the local one; the cast needs localPattern to
    // be a RemotePatternDisplay, or it throws ClassCastException.
    if ( b == p1Board )
      charDisplay.remotePattern.setDropped(x,y);
    else
      ((RemotePatternDisplay)charDisplay.localPattern).setDropped(x,y);
  }

  public void charDispResetDropped ( Board b )
  {
    if ( b == p1Board )
      charDisplay.remotePattern.resetDropped();
    else
      ((RemotePatternDisplay)charDisplay.localPattern).resetDropped();
  }

  /**
   * Runs for each key press on the thread that delivers it, so ke is still that press.
   */
  public void run ()
  {
    p1Board.keyPressed(ke);
    p2Board.keyPressed(ke);
  }

  public void setDoubleBuffered()
  {
    p1Board.setDoubleBuffered();
    p2Board.setDoubleBuffered();
    charDisplay.setDoubleBuffered();
    infoDisplay.setDoubleBuffered();
    charDisplay.refresh();
    charDisplay.preloadPics();
  }

  public void start ()
  {
    requestFocus();

    // Both generators get the same seed, so the two boards start from identically seeded piece
    // sequences.
    long seed = System.currentTimeMillis();
    p1Board.pieceRandom.setSeed(seed);
    p2Board.pieceRandom.setSeed(seed);

    p1Board.newGame();
    p2Board.newGame();
  }

  public void stop ()
  {
    p1Board.stopgame();
    p2Board.stopgame();
  }

  public void pause ()
  {
    p1Board.pause();
    p2Board.pause();
  }

  public void unpause ()
  {
    p1Board.unpause();
    p2Board.unpause();
  }

  public void charDisplayRefresh()
  {
    charDisplay.refresh();
  }

  public void charDisplayResetDropped()
  {
    // Both patterns are reset here, while charDisplaySetDropped marks only the remote one.
    charDisplay.remotePattern.resetDropped();
    ((RemotePatternDisplay)charDisplay.localPattern).resetDropped();
  }

  public void charDisplaySetDropped( int x, int y )
  {
    charDisplay.remotePattern.setDropped(x,y);
  }

  public void charDisplayRedraw()
  {
    charDisplay.redraw();
  }

  public void p1Won()
  {
    p1Board.youWon();
  }

  public void p2Won()
  {
    p2Board.youWon();
  }

  public void infoDisplayRedraw()
  {
    infoDisplay.redraw();
  }

  public boolean isGameOn()
  {
    // Only player 1's board is consulted for whether a game is running.
    return p1Board.gameOn;
  }

  public int getOutgoing()
  {
    // Outgoing is what player 2 has pending as incoming, so the info canvas shows both players'
    // queues.
    return p2Board.incoming;
  }

  public int getIncoming()
  {
    return p1Board.incoming;
  }

  public void keyReleased ( KeyEvent ke )
  {
  }

  public void keyTyped ( KeyEvent ke )
  {
  }

  /**
   * Synchronized so storing ke and handing it to both boards do not interleave between presses.
   */
  public synchronized void keyPressed ( KeyEvent ke )
  {
    this.ke = ke;
    run();
  }
}
