/*
 * Starts one-player mode from the menu and checks each key on the running board. It also checks
 * that a drop brings the preview piece in at the starting point, that Stop ends the game, and that
 * Pause holds the piece until Unpause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Test;

public class OnePlayerTest {

	private static LocalBoard startOnePlayer() throws Exception {
		Antimony a = new Antimony();
		TestSupport.choose(a, "1 Player");
		TestSupport.choose(a, "Start");
		LocalBoard b = a.singlePlayArea.localBoard;
		assertTrue(b.gameOn);
		return b;
	}

	private static void press(LocalBoard b, int key) {
		b.keyPressed(TestSupport.key(b, key));
	}

	@Test
	public void eachKeyDoesWhatItNamesAndStopEndsTheGame() throws Exception {
		LocalBoard b = startOnePlayer();
		ControlConfiguration c = b.controls;
		// holding the board keeps the fall timer out while the keys are checked
		synchronized (b) {
			// The test relies on PcPos being replaced on each move, not changed in place, so start
			// keeps the old point to compare against.
			Point start = b.PcPos;
			press(b, c.left);
			assertEquals(new Point(start.x - 1, start.y), b.PcPos);
			press(b, c.right);
			assertEquals(start, b.PcPos);
			press(b, c.down);
			assertEquals(new Point(start.x, start.y + 1), b.PcPos);
			press(b, c.rotateLeft);
			// From a new piece's orientation, Rotate Left gives 2; Rotate Right then gives 3.
			assertEquals(2, b.currPiece.orientation);
			press(b, c.rotateRight);
			assertEquals(3, b.currPiece.orientation);
		}
		Piece next = b.preview.nextPiece;
		// The drop is outside the lock: it lands the pair and makes the preview piece current at
		// the preview's starting point.
		press(b, c.drop);
		assertSame(next, b.currPiece);
		assertEquals(b.preview.startingPoint(), b.PcPos);

		TestSupport.choose(b.antimony, "Stop");
		assertFalse(b.gameOn);
		assertEquals("Game stopped", b.statString);
	}

	@Test
	public void pauseHoldsThePieceAndUnpauseLetsItFall() throws Exception {
		LocalBoard b = startOnePlayer();
		TestSupport.choose(b.antimony, "Pause");
		int y = b.PcPos.y;
		// A fixed sleep is used here, not waitFor, because the check is that nothing happens
		// within that time.
		Thread.sleep(1500);
		assertEquals(y, b.PcPos.y);
		TestSupport.choose(b.antimony, "Unpause");
		TestSupport.waitFor("the piece to fall", () -> b.PcPos.y > y);
	}
}
