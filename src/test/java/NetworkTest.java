import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import org.junit.Test;

/**
 * Two copies of the game in one JVM, joined over real sockets on the loopback address.
 */
public class NetworkTest {

	@Test
	public void everyMessageReachesTheOtherCopy() throws Exception {
		Antimony host = new Antimony();
		Antimony guest = new Antimony();
		host.localCharacter = Character.characters[2];
		TestSupport.choose(host, "Wait For Connection");
		guest.networkThread.tsConnect(InetAddress.getLoopbackAddress());
		TestSupport.waitFor("both sides connected", () -> host.isMultiplayer() && guest.isMultiplayer());

		// characters
		TestSupport.waitFor("the host's character on the guest",
				() -> guest.netPlayArea.charDisplay.remotePattern.character == Character.characters[2]);
		TestSupport.waitFor("the guest's character on the host", () -> chat(host).contains("Your opponent is"));

		// a pick made while connected is sent too
		TestSupport.selectCharacters(guest, "OK", Character.characters[4].name);
		TestSupport.waitFor("the new pick on the host", () -> host.remoteCharacter == Character.characters[4]);

		// chat
		for (ActionListener l : guest.netPlayArea.chatArea.chatInput.getActionListeners())
			l.actionPerformed(new ActionEvent(guest.netPlayArea.chatArea.chatInput, ActionEvent.ACTION_PERFORMED, "hello there"));
		TestSupport.waitFor("the chat line on the host", () -> chat(host).contains("Them: hello there"));

		// start with one seed
		TestSupport.choose(host, "Start");
		LocalBoard hb = host.netPlayArea.localBoard, gb = guest.netPlayArea.localBoard;
		TestSupport.waitFor("both boards in play", () -> hb.gameOn && gb.currPiece != null);
		synchronized (gb) { // the guest's nextPiece() holds it while it sets both pieces
			assertEquals(TestSupport.colours(hb.currPiece) + TestSupport.colours(hb.preview.nextPiece),
					TestSupport.colours(gb.currPiece) + TestSupport.colours(gb.preview.nextPiece));
		}

		// board updates: what lands on the host shows on the guest's remote board
		hb.nugs[0][15] = new Nugget(Color.red);
		hb.currPiece = new Piece(new Nugget(Color.red), new Nugget(Color.red)); // clears nothing, so sends no attack
		hb.pieceMoved(0, 1, true);
		TestSupport.waitFor("the host's board on the guest", () -> sameCells(hb.nugs, guest.netPlayArea.remoteBoard.nugs));
		assertNotNull(guest.netPlayArea.remoteBoard.nugs[0][15]);

		// attacks
		host.netPlayArea.sendAttack(hb, 5);
		TestSupport.waitFor("the attack in the guest's incoming", () -> gb.incoming == 5);

		// a loss is the other's win
		host.netPlayArea.admitLoss(hb);
		TestSupport.waitFor("the guest's win", () -> "You Won!!".equals(gb.statString) && !gb.gameOn);

		// disconnect tells the other side
		TestSupport.choose(host, "Disconnect");
		TestSupport.waitFor("both sides disconnected", () -> !host.isMultiplayer() && !guest.isMultiplayer()
				&& chat(guest).contains("Disconnected from"));
	}

	private static String chat(Antimony a) {
		return a.netPlayArea.chatArea.chatDisplay.getText();
	}

	private static boolean sameCells(Nugget[][] local, Nugget[][] remote) {
		for (int x = 0; x < local.length; x++)
			for (int y = 0; y < local[x].length; y++)
				if ((local[x][y] == null) != (remote[x][y] == null)
						|| local[x][y] != null && !local[x][y].color.equals(remote[x][y].color))
					return false;
		return true;
	}
}
