import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/**
 * Two copies of the game in one JVM, joined over real sockets on the loopback address.
 */
public class NetworkTest {

	private static Antimony waiting() throws Exception {
		Antimony host = new Antimony();
		TestSupport.choose(host, "Wait For Connection");
		return host;
	}

	private static Antimony connectedTo(Antimony host) throws Exception {
		Antimony guest = new Antimony();
		// Joins the host, which is already waiting on the loopback address.
		guest.networkThread.tsConnect(InetAddress.getLoopbackAddress());
		TestSupport.waitFor("both sides connected and told of the other's character",
				() -> chat(host).contains("Your opponent is") && chat(guest).contains("Your opponent is"));
		return guest;
	}

	@Test
	public void everyMessageReachesTheOtherCopy() throws Exception {
		Antimony host = waiting();
		// Set before the guest joins, so this is the character sent when the two connect.
		host.localCharacter = Character.characters[2];
		Antimony guest = connectedTo(host);

		// characters
		TestSupport.waitFor("the host's character on the guest",
				() -> guest.netPlayArea.charDisplay.remotePattern.character == Character.characters[2]);

		// a pick made while connected is sent too
		TestSupport.selectCharacters(guest, "OK", Character.characters[4].name);
		TestSupport.waitFor("the new pick on the host", () -> host.remoteCharacter == Character.characters[4]);

		// chat: a line too long for one packet is reported and not sent, and the next one goes
		TextField input = guest.netPlayArea.chatArea.chatInput;
		// The chat field takes focus here, so the later check shows that Start moves focus to the
		// play area.
		input.requestFocus();
		for (String line : new String[] {"x".repeat(600), "hello there"})
			for (ActionListener l : input.getActionListeners())
				l.actionPerformed(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, line));
		assertTrue(chat(guest).contains("Message too long to send"));
		TestSupport.waitFor("the chat line on the host", () -> chat(host).contains("Them: hello there"));
		assertFalse(chat(host).contains("xxx"));

		// start with one seed
		TestSupport.choose(host, "Start");
		LocalBoard hb = host.netPlayArea.localBoard, gb = guest.netPlayArea.localBoard;
		TestSupport.waitFor("both boards in play", () -> hb.gameOn && gb.currPiece != null);
		synchronized (gb) { // the guest's nextPiece() holds it while it sets both pieces
			// Both sides build the same current and next pieces from the one seed.
			assertEquals(TestSupport.colours(hb.currPiece) + TestSupport.colours(hb.preview.nextPiece),
					TestSupport.colours(gb.currPiece) + TestSupport.colours(gb.preview.nextPiece));
		}

		// the guest last typed a chat line, yet its keys reach its board once the host starts
		TestSupport.waitFor("the guest's focus on its play area", () -> guest.getMostRecentFocusOwner() == guest.netPlayArea);
		int x = gb.PcPos.x;
		for (KeyListener l : guest.netPlayArea.getKeyListeners())
			l.keyPressed(TestSupport.key(guest.netPlayArea, gb.controls.left));
		// One left press moves the guest's piece exactly one column.
		assertEquals(x - 1, gb.PcPos.x);

		// board updates: what lands on the host shows on the guest's remote board
		hb.nugs[0][15] = new Nugget(Color.red);
		hb.currPiece = new Piece(new Nugget(Color.red), new Nugget(Color.red)); // clears nothing, so sends no attack
		hb.pieceMoved(0, 1, true);
		TestSupport.waitFor("the host's board on the guest", () -> sameCells(hb.nugs, guest.netPlayArea.remoteBoard.nugs));
		assertNotNull(guest.netPlayArea.remoteBoard.nugs[0][15]);

		// attacks
		host.netPlayArea.sendAttack(hb, 5);
		// The count must equal the sent 5 exactly.
		TestSupport.waitFor("the attack in the guest's incoming", () -> gb.incoming == 5);

		// a loss is the other's win
		host.netPlayArea.admitLoss(hb);
		TestSupport.waitFor("the guest's win", () -> "You Won!!".equals(gb.statString) && !gb.gameOn);

		// disconnect tells the other side
		TestSupport.choose(host, "Disconnect");
		TestSupport.waitFor("both sides disconnected", () -> !host.isMultiplayer() && !guest.isMultiplayer()
				&& chat(guest).contains("Disconnected from"));
		// a clear that lands after the connection is gone sends nothing
		host.netPlayArea.sendAttack(hb, 3);
	}

	@Test
	public void aLocalModeOrAVanishedPeerEndsTheConnection() throws Exception {
		Antimony host = waiting();
		Antimony guest = connectedTo(host);
		// Choosing a local mode drops the connection, and the host must hear of it.
		TestSupport.choose(guest, "1 Player");
		TestSupport.waitFor("the host told of the guest leaving", () -> !host.isMultiplayer()
				&& chat(host).contains("Disconnected from"));

		// a peer that closes without a quit packet
		host.netPlayArea.chatArea.chatDisplay.setText("");
		TestSupport.choose(host, "Wait For Connection");
		// The socket closes at the end of this block without sending any packet.
		try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), NetworkThread.SERVER_PORT)) {
			TestSupport.waitFor("the raw peer connected", host::isMultiplayer);
		}
		TestSupport.waitFor("the host to see it gone", () -> !host.isMultiplayer()
				&& chat(host).contains("Disconnected from"));
	}

	@Test
	public void anUnknownHostIsReportedWithoutTheConnectingDialog() throws Exception {
		Antimony a = new Antimony();
		// Posted with invokeLater, so this thread can find and fill the dialog while the listener
		// is still running.
		EventQueue.invokeLater(TestSupport.listenersOf(TestSupport.menuItem(a, "Connect To...")));
		ConnectToDialog d = TestSupport.showingWindow(ConnectToDialog.class);
		// An unclosed bracket, which cannot be resolved as a host name.
		TestSupport.find(d, TextField.class, null).setText("[::1");
		TestSupport.choose(TestSupport.find(d, Button.class, "OK"));
		TestSupport.waitFor("the report", () -> chat(a).contains("Unknown host [::1"));
		// Runs every event queued before it, so any CancelDialog would already be showing when
		// checked.
		EventQueue.invokeAndWait(() -> {});
		for (Window w : Window.getWindows())
			assertFalse(w instanceof CancelDialog && w.isShowing());
	}

	private static String chat(Antimony a) {
		return a.netPlayArea.chatArea.chatDisplay.getText();
	}

	/**
	 * Cells are compared by whether they are filled and by colour, not by identity.
	 */
	private static boolean sameCells(Nugget[][] local, Nugget[][] remote) {
		for (int x = 0; x < local.length; x++)
			for (int y = 0; y < local[x].length; y++)
				if ((local[x][y] == null) != (remote[x][y] == null)
						|| local[x][y] != null && !local[x][y].color.equals(remote[x][y].color))
					return false;
		return true;
	}
}
