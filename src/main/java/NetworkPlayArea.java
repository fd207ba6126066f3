/*
 * Play area for a networked game: the player's local board, a remote board mirroring the
 * opponent's field, the character display, an info canvas and a chat area. Actions that concern
 * the opponent, such as starting, attacking and losing, go out through the application's network
 * thread, and most other public methods forward to one child component. A game starts on both
 * sides from one seed: start creates and sends it, and remoteStart applies one it is given.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class NetworkPlayArea extends PlayArea
{
  public LocalBoard localBoard;
  public RemoteBoard remoteBoard;
  public ChatArea chatArea;

  public NetworkPlayArea ( Antimony a )
  {
    antimony = a;

    GridBagLayout g = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();

    localBoard = new LocalBoard(antimony,this,Antimony.NUM_COLS,Antimony.NUM_ROWS,Antimony.GRID_SIZE,antimony.PControls);
    remoteBoard = new RemoteBoard(antimony,this,Antimony.NUM_COLS,Antimony.NUM_ROWS,Antimony.GRID_SIZE);
    charDisplay = new CharacterDisplay(antimony,140,Antimony.FIELD_HEIGHT);

    // The info canvas is as wide as the character display and the remote board together, filling
    // the top row beside the local preview; the chat area below spans all three columns.
    infoDisplay = new InfoDisplay(antimony,
                                  charDisplay.getWidth() + remoteBoard.getWidth(),
                                  93);

    chatArea = new ChatArea(antimony,
                            localBoard.getWidth() + charDisplay.getWidth() + remoteBoard.getWidth(),
                            50);

    setLayout(g);

    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.weightx = 1;
    add(localBoard.preview,gc);
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 2;
    add(infoDisplay,gc);
    gc.gridwidth = 1;
    gc.weightx = 1;
    add(localBoard,gc);
    gc.gridwidth = 1;
    gc.weightx = 1;
    add(charDisplay,gc);
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1;
    add(remoteBoard,gc);
    gc.gridwidth = GridBagConstraints.REMAINDER;
    add(chatArea,gc);

    validate();
    setSize(900,900);

    setFocusable(true);

    infoDisplay.setFocusable(false);
    localBoard.setFocusable(false);
    remoteBoard.setFocusable(false);
    localBoard.preview.setFocusable(false);

    requestFocus();

    // localBoard listens on itself and on this focusable panel, so key presses reach it whichever
    // of the two has focus.
    localBoard.addKeyListener(localBoard);
    addKeyListener(localBoard);

    validate();
  }

  public void setDoubleBuffered()
  {
    localBoard.setDoubleBuffered();
    remoteBoard.setDoubleBuffered();
    charDisplay.setDoubleBuffered();
    infoDisplay.setDoubleBuffered();
    charDisplay.refresh();
    charDisplay.preloadPics();
  }

  public void start()
  {
    // Only start a game when playing multiplayer.
    if ( !antimony.isMultiplayer() ) return;

    long seed = System.currentTimeMillis();

    // The seed is set locally and sent before newGame, so both sides generate pieces from the same
    // value.
    localBoard.pieceRandom.setSeed(seed);
    antimony.networkThread.sendStart(seed);
    localBoard.newGame();
  }

  /**
   * Like start, but it takes the seed instead of creating and sending one, so nothing is echoed
   * back.
   */
  public void remoteStart( long seed )
  {
    localBoard.pieceRandom.setSeed(seed);
    localBoard.newGame();
  }

  public void sendAttack( Board b, int n )
  {
    // The board argument is ignored, since the local board is the only one that attacks.
    antimony.networkThread.sendAttack(n);
  }

  public void admitLoss( Board b )
  {
    localBoard.youLost();

    // Outside multiplayer there is no peer to tell, so the loss stays local.
    if ( antimony.isMultiplayer() )
      antimony.networkThread.sendILost();
  }

  public Nugget getDropNug ( Board b, int x, int y )
  {
    // Drops always come from the remote character's pattern, whichever board asks.
    return (Nugget)antimony.remoteCharacter.pattern[x][y].clone();
  }

  public void charDispSetDropped ( Board b, int x, int y )
  {
    charDisplay.remotePattern.setDropped(x,y);
  }

  public void charDispResetDropped ( Board b )
  {
    charDisplay.remotePattern.resetDropped();
  }

  public void stop()
  {
    localBoard.stopgame();
  }

  public void pause()
  {
    localBoard.pause();
  }

  public void unpause()
  {
    localBoard.unpause();
  }

  public void charDisplayRefresh()
  {
    charDisplay.refresh();
  }

  public void charDisplayResetDropped()
  {
    charDisplay.remotePattern.resetDropped();
  }

  public void charDisplaySetDropped( int x, int y )
  {
    charDisplay.remotePattern.setDropped(x,y);
  }

  public void charDisplayRedraw()
  {
    charDisplay.redraw();
  }

  public void chatAreaDisplayInfo ( String s )
  {
    chatArea.displayInfo(s);
  }

  public void remoteBoardUpdateScreen ( Nugget[][] screen )
  {
    remoteBoard.updateScreen(screen);
  }

  public void displayAttack ( int answer )
  {
    localBoard.displayAttack(answer);
  }

  public void youWon()
  {
    localBoard.youWon();
  }

  public void localBoardRedraw()
  {
    localBoard.redraw();
  }

  public void writeMessage( String s )
  {
    localBoard.writeMessage(s);
  }

  public void chatAreaDisplayIncomingMsg( String msg )
  {
    chatArea.displayIncomingMsg(msg);
  }

  public void charDisplayRemotePatternResetDropped()
  {
    charDisplay.remotePattern.resetDropped();
  }

  public boolean isGameOn()
  {
    return localBoard.gameOn;
  }

  public int getOutgoing()
  {
    return localBoard.outgoing;
  }

  public int getIncoming()
  {
    return localBoard.incoming;
  }
}
