/*
 * Single-player play area that lays out the preview, info display, local board, character display
 * and remote board in two grid-bag rows. It sends key events to the local board and forwards most
 * PlayArea calls to that board or to the character display's remote pattern.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class SinglePlayerPlayArea extends PlayArea implements KeyListener {
	
	public LocalBoard localBoard;
	public RemoteBoard remoteBoard;

	public SinglePlayerPlayArea(Antimony antimony) {	
		this.antimony=antimony;
		
		GridBagLayout g= new GridBagLayout();
		GridBagConstraints l= new GridBagConstraints();
	
		// Both boards have the same number and size of cells, so they come out the same size.
		localBoard= new LocalBoard(antimony, this, Antimony.NUM_COLS, Antimony.NUM_ROWS, Antimony.GRID_SIZE, antimony.PControls);
		remoteBoard= new RemoteBoard(antimony, this, Antimony.NUM_COLS, Antimony.NUM_ROWS, Antimony.GRID_SIZE);
		charDisplay= new CharacterDisplay(antimony, 140, Antimony.FIELD_HEIGHT);
		// The width is the sum of the two components below it, because the info display spans both
		// of their columns in the first row.
		infoDisplay= new InfoDisplay(antimony, charDisplay.getWidth()+remoteBoard.getWidth(), 93);
		
	
		setLayout(g);
		l.anchor=GridBagConstraints.NORTHWEST;
	
		l.weightx=1;	
		add(localBoard.preview,l);
	
		// REMAINDER ends the first row after the info display, so the local board starts the
		// second row.
		l.gridwidth=GridBagConstraints.REMAINDER;
		l.weightx=2;
		add(infoDisplay,l);
		
		l.gridwidth=1;
		l.weightx=1;
		add(localBoard,l);
		
		l.gridwidth=1;
		l.weightx=1;
		add(charDisplay, l);
		l.gridwidth=GridBagConstraints.REMAINDER;
		l.weightx=1;
		add(remoteBoard,l);
		
		validate();
		setSize(900, 900);
		
		setFocusable(true);
		
		//place focus on the LocalBoard
		infoDisplay.setFocusable(false);
		localBoard.setFocusable(false);
		remoteBoard.setFocusable(false);
		localBoard.preview.setFocusable(false);
		localBoard.requestFocus();
		localBoard.addKeyListener(localBoard);
		// Registering the local board on this panel as well means keys pressed while the panel
		// holds focus still reach the board.
		addKeyListener(localBoard);
		validate();
	}
	
	public void setDoubleBuffered()
	{
		// RemoteBoard's buffer strategy needs a displayable canvas, so call this only after the
		// area is shown.
		localBoard.setDoubleBuffered();
		remoteBoard.setDoubleBuffered();
		charDisplay.setDoubleBuffered();
		infoDisplay.setDoubleBuffered();
		
		charDisplay.refresh();
		charDisplay.preloadPics();
	}

	public int getOutgoing(){
        return localBoard.outgoing;
    }

	
	// implementation of PlayArea
	public void sendAttack(Board b, int atk){
	}

	/**
	 * The board argument is ignored; any loss is reported on the local board.
	 */
	public void admitLoss(Board b){
		localBoard.youLost();
	}

	/**
	 * Returns a clone rather than the remote pattern's own Nugget; the board argument is ignored.
	 */
	public Nugget getDropNug(Board b, int x, int y){
		return (Nugget)antimony.remoteCharacter.pattern[x][y].clone();
	}

	/**
	 * This has the same effect as charDisplaySetDropped, with an unused board argument.
	 */
	public void charDispSetDropped(Board b, int x, int y){
		charDisplay.remotePattern.setDropped(x, y);
	}

	public void charDispResetDropped(Board b){
		charDisplay.remotePattern.resetDropped();
	}

	public void youWon(){
		localBoard.youWon();
	}

	public void writeMessage(String msg){
		localBoard.writeMessage(msg);
	}

	public boolean isGameOn(){
		return localBoard.gameOn;
	}

	public void displayAttack(int atk){
		localBoard.displayAttack(atk);
	}

	public void start(){ 
		localBoard.newGame();
	}
	public void stop(){
		localBoard.stopgame();
	}
	public void pause(){
		localBoard.pause();
	}
	public void unpause(){
		localBoard.unpause();
	}

	public int getIncoming(){
		return localBoard.incoming;
	}

	public void charDisplaySetDropped(int x, int y){
			charDisplay.remotePattern.setDropped(x,y);
	}
	public void chatAreaDisplayInfo(String s){
	}
	public void chatAreaDisplayIncomingMsg(String s){
	}
	public void charDisplayResetDropped(){
		charDisplay.remotePattern.resetDropped();
	}
	public void charDisplayRedraw() {
		charDisplay.redraw();
	}
	public void charDisplayRefresh() {
		charDisplay.refresh();
	}
	/**
	 * resetDropped is also reached through charDispResetDropped and charDisplayResetDropped.
	 */
	public void charDisplayRemotePatternResetDropped() {
		charDisplay.remotePattern.resetDropped();
	}

	public void localBoardRedraw(){localBoard.redraw();}

	public void remoteBoardUpdateScreen(Nugget[][] nugs){
		remoteBoard.updateScreen(nugs);
	}

	// implementation of KeyListener
	public void keyReleased(KeyEvent event){}
	public void keyTyped(KeyEvent event){}
	/**
	 * All three KeyListener methods here are empty; key input is handled by localBoard, which is
	 * registered as a listener on this panel.
	 */
	public synchronized void keyPressed(KeyEvent event) {}
}
