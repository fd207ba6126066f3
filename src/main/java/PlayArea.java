/*
 * Abstract base for the game panels, called by the board and the network thread. Every hook
 * defaults to a no-op or a zero/false result, so a subclass overrides only what its mode needs;
 * getDropNug is the only abstract method.
 */
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public abstract class PlayArea extends Panel implements KeyListener {
	Antimony antimony;
	InfoDisplay infoDisplay;
	CharacterDisplay charDisplay;
	public void sendAttack(Board board, int level) {}
	public void admitLoss(Board board) {}
	public abstract Nugget getDropNug(Board board,int x, int y);
	public void charDispSetDropped(Board board, int x, int y) {}
	public void charDispResetDropped(Board board) {}

	public void setDoubleBuffered() {}
	public void start() {}
	public void stop() {}
	public void pause() {}
	public void unpause() {}

	public void charDisplayRefresh() {}
	public void charDisplayResetDropped() {}
	public void charDisplaySetDropped(int x, int y) {}
	public void charDisplayRedraw() {}

	/**
	 * infoDisplay must be assigned before this is called.
	 */
	public void infoDisplayRedraw() {infoDisplay.redraw();}

	public void chatAreaDisplayInfo(String s) {}
	public boolean isGameOn() {return false;}

	public void remoteBoardUpdateScreen(Nugget nugs[][]) {}
	public void displayAttack(int level) {}

	public int getOutgoing() {return 0;}
	public int getIncoming() {return 0;}
	public void youWon() {}
	public void localBoardRedraw() {}
	public void writeMessage(String s) {}

	public void chatAreaDisplayIncomingMsg(String s) {}
	public void charDisplayRemotePatternResetDropped() {}


	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	/**
	 * keyPressed is synchronized on the panel, so subclasses' key handling is serialized with
	 * other synchronized methods on it.
	 */
	public synchronized void keyPressed(KeyEvent e) {}

}
