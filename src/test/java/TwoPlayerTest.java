/*
 * Starts two-player mode with separate key sets and checks several things. Each key moves only its
 * own board, and both boards get the same pieces. Choosing the mode again does not double a key's
 * effect. A clear attacks the other board and marks the attacker's pattern, and a loss on one
 * board is a win on the other.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import org.junit.Test;

public class TwoPlayerTest {

	private Antimony a;
	private LocalBoard p1, p2;

	private void startTwoPlayers() throws Exception {
		a = new Antimony();
		a.P1Controls.copyFields(new ControlConfiguration(KeyEvent.VK_Q, KeyEvent.VK_W, KeyEvent.VK_E,
				KeyEvent.VK_R, KeyEvent.VK_T, KeyEvent.VK_Y));
		a.P2Controls.copyFields(new ControlConfiguration(KeyEvent.VK_U, KeyEvent.VK_I, KeyEvent.VK_O,
				KeyEvent.VK_P, KeyEvent.VK_J, KeyEvent.VK_H));
		TestSupport.choose(a, "2 Player");
		TestSupport.choose(a, "Start");
		p1 = a.l2PPlayArea.p1Board;
		p2 = a.l2PPlayArea.p2Board;
	}

	private static int marks(PatternDisplay display) throws Exception {
		// dropped is private, so it is read by reflection and its true cells counted; f.get throws
		// if the display is not a RemotePatternDisplay.
		Field f = RemotePatternDisplay.class.getDeclaredField("dropped");
		f.setAccessible(true);
		int n = 0;
		for (boolean[] row : (boolean[][]) f.get(display))
			for (boolean cell : row)
				if (cell)
					n++;
		return n;
	}

	@Test
	public void eachPlayersKeysMoveOnlyTheirBoardAndBothGetTheSamePieces() throws Exception {
		startTwoPlayers();
		assertEquals(TestSupport.colours(p1.currPiece) + TestSupport.colours(p1.preview.nextPiece),
				TestSupport.colours(p2.currPiece) + TestSupport.colours(p2.preview.nextPiece));
		int x1 = p1.PcPos.x, x2 = p2.PcPos.x;
		// two presses in quick succession each move their own board once
		a.l2PPlayArea.keyPressed(TestSupport.key(a.l2PPlayArea, KeyEvent.VK_Q));
		// Both presses go through the area's own keyPressed, one right after the other.
		a.l2PPlayArea.keyPressed(TestSupport.key(a.l2PPlayArea, KeyEvent.VK_I));
		assertEquals(x1 - 1, p1.PcPos.x);
		assertEquals(x2 + 1, p2.PcPos.x);
	}

	@Test
	public void aKeyOnTheWindowMovesOnceAfterTheModeIsChosenAgain() throws Exception {
		startTwoPlayers();
		TestSupport.choose(a, "1 Player");
		TestSupport.choose(a, "2 Player");
		TestSupport.choose(a, "Start");
		int x1 = p1.PcPos.x;
		// Every key listener on the window gets the press; a single column of movement shows that
		// choosing the mode again did not make one press act twice.
		for (KeyListener l : a.getKeyListeners())
			l.keyPressed(TestSupport.key(a, KeyEvent.VK_Q));
		assertEquals(x1 - 1, p1.PcPos.x);
	}

	@Test
	public void clearsAttackTheOtherBoardAndMarkTheAttackersPattern() throws Exception {
		startTwoPlayers();
		p1.displayAttack(1);
		// Holding p1's lock keeps its own fall timer from changing the board during the landing.
		synchronized (p1) {
			// clearing three gives 3 outgoing: two counter the one incoming, one goes to player 2
			GameRulesTest.landRedNextToItsAntimatter(p1);
		}
		assertEquals(0, p1.incoming);
		assertEquals(1, p2.incoming);

		// drops on player 1 come from player 2's pattern, shown as "Them"
		p1.attackDrop(2);
		assertEquals(2, marks(a.l2PPlayArea.charDisplay.remotePattern));
		assertEquals(0, marks(a.l2PPlayArea.charDisplay.localPattern));
		// Drops on player 2 come from player 1's pattern, shown as localPattern; the earlier 2
		// marks on remotePattern stay.
		p2.attackDrop(3);
		assertEquals(3, marks(a.l2PPlayArea.charDisplay.localPattern));
		assertEquals(2, marks(a.l2PPlayArea.charDisplay.remotePattern));
	}

	@Test
	public void aLossOnOneBoardIsAWinOnTheOther() throws Exception {
		startTwoPlayers();
		synchronized (p2) {
			// Filling player 2's spawn cell makes its nextPiece end in a loss; that also stops
			// player 1's board and shows it as a win.
			p2.nugs[2][0] = new Nugget(Color.red);
			p2.nextPiece();
		}
		assertEquals("You Lost..", p2.statString);
		assertEquals("You Won!!", p1.statString);
		assertFalse(p1.gameOn);
	}
}
