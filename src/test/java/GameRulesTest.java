/*
 * Sets up LocalBoard states by hand and checks the results: landings, reactions, countdowns,
 * attacks, rotation and a blocked spawn. The nugs grid is indexed [column][row], 7 by 16, and a
 * landed pair settles on row 15. Each test takes the single-player board of a new Antimony and
 * fills in a column order, a preview piece and an empty drop list, without starting a game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules of LocalBoard, each set up on the board's own grid and run through pieceMoved,
 * keyPressed or nugReact as play does.
 */
public class GameRulesTest {

	/**
	 * Kept so the attack test can read the remote character's pattern for the dropped colours.
	 */
	private Antimony antimony;

	private LocalBoard board() {
		antimony = new Antimony();
		LocalBoard b = antimony.singlePlayArea.localBoard;
		b.randomcolumn = b.getRandomColumnOrder();
		b.preview.nextPiece = new Piece();
		b.dropNugs = new Vector();
		return b;
	}

	/** Puts a vertical pair, upper above lower, in column col and hard-drops it. */
	private static void land(LocalBoard b, Nugget lower, Nugget upper, int col) {
		b.currPiece = new Piece(lower, upper);
		b.setPcPos(new Point(col, 0));
		b.setPcPos(new Point(col, 0));
		b.pieceMoved(0, 1, true);
	}

	private static Nugget antimatter(Color c) {
		return new Nugget(Nugget.ANTIMATTER, true, c, true);
	}

	/** Red antimatter at (1,15) and red matter at (2,15); a red over blue pair lands in column 0. */
	static void landRedNextToItsAntimatter(LocalBoard b) {
		b.nugs[1][15] = antimatter(Color.red);
		b.nugs[2][15] = new Nugget(Color.red);
		land(b, new Nugget(Color.red), new Nugget(Color.blue), 0);
	}

	@Test
	public void matterNextToItsAntimatterClearsTheTouchingGroupAndCountsAsOutgoing() {
		LocalBoard b = board();
		// The landed red sits at (0,15) with blue above it at (0,14).
		landRedNextToItsAntimatter(b);
		assertNull(b.nugs[1][15]);
		assertNull(b.nugs[2][15]);
		assertSame(Color.blue, b.nugs[0][15].color);
		// Three go out: the landed red plus the red matter and red antimatter it touches; blue
		// falls into column 0's bottom cell.
		assertEquals(3, b.outgoing);
	}

	@Test
	public void whiteMatterTurnsTouchingMatterWhite() {
		LocalBoard b = board();
		b.nugs[0][15] = new Nugget(Color.white);
		b.nugs[1][15] = new Nugget(Color.red);
		// nugReact is called on the red cell directly, with no landing, so the white rule is
		// tested alone.
		b.nugReact(1, 15, true);
		assertSame(Color.white, b.nugs[1][15].color);
	}

	@Test
	public void blackAntimatterClearsTouchingWhiteOnly() {
		LocalBoard b = board();
		b.nugs[0][15] = antimatter(Color.black);
		b.nugs[1][15] = new Nugget(Color.white);
		b.nugs[2][15] = new Nugget(Color.red);
		// Reacting from the black antimatter removes it and the white beside it, while the red two
		// cells away is untouched.
		b.nugReact(0, 15, true);
		assertNull(b.nugs[0][15]);
		assertNull(b.nugs[1][15]);
		assertSame(Color.red, b.nugs[2][15].color);
	}

	@Test
	public void countdownNuggetCountsDownAtEachLandingAndTurnsToMatter() {
		LocalBoard b = board();
		// The counter starts at 2 and drops by one per landing: 1 after the first landing, then
		// the nugget turns to matter after the second.
		b.nugs[6][15] = new Nugget(Nugget.COUNTDOWN, 2, true, Color.yellow, true);
		// The position is also listed in countdownnugs, whose size must fall to zero once the
		// nugget turns.
		b.countdownnugs.add(new Point(6, 15));
		land(b, new Nugget(Color.blue), new Nugget(Color.blue), 0);
		assertEquals(Nugget.COUNTDOWN, b.nugs[6][15].type);
		assertEquals(1, b.nugs[6][15].counter);
		land(b, new Nugget(Color.blue), new Nugget(Color.blue), 0);
		assertEquals(Nugget.MATTER, b.nugs[6][15].type);
		assertEquals(0, b.countdownnugs.size());
	}

	@Test
	public void outgoingCountersTwoIncomingEachAndTheRestDropsFromThePattern() {
		LocalBoard b = board();
		// After the clear, incoming must be 0.
		b.displayAttack(4);
		// clearing three gives 3 outgoing: 3 - 2*4 = -5 leaves 5/2 = 2 to drop
		landRedNextToItsAntimatter(b);
		assertEquals(0, b.outgoing);
		assertEquals(0, b.incoming);
		int dropped = 0;
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 16; y++)
				if (b.nugs[x][y] != null && b.nugs[x][y].type == Nugget.COUNTDOWN) {
					dropped++;
					// Each dropped nugget takes the colour of the remote pattern's top row in its
					// own column.
					assertSame(antimony.remoteCharacter.pattern[x][0].color, b.nugs[x][y].color);
				}
		assertEquals(2, dropped);
		assertEquals(2, b.countdownnugs.size());
	}

	@Test
	public void rotationAgainstAWallKicksThePairAndWhenBlockedOnlySwapsIt() {
		LocalBoard b = board();
		// gameOn is set by hand because no game was started, and keyPressed is called on the board
		// directly.
		b.gameOn = true;
		b.currPiece = new Piece(new Nugget(Color.red), new Nugget(Color.blue));
		b.setPcPos(new Point(0, 5));
		// At column 0 the rotated pair would leave the board, so it is kicked right to column 1 in
		// orientation 2.
		b.keyPressed(TestSupport.key(b, b.controls.rotateLeft));
		assertEquals(new Point(1, 5), b.PcPos);
		assertEquals(2, b.currPiece.orientation);

		Nugget lower = new Nugget(Color.red), upper = new Nugget(Color.blue);
		b.currPiece = new Piece(lower, upper);
		b.setPcPos(new Point(0, 5));
		b.setPcPos(new Point(0, 5));
		// The yellow nugget at (1,5) blocks the kick, so the pair stays put, turns to orientation
		// 3, and swaps its nuggets, upper becoming nug1.
		b.nugs[1][5] = new Nugget(Color.yellow);
		b.keyPressed(TestSupport.key(b, b.controls.rotateLeft));
		assertEquals(new Point(0, 5), b.PcPos);
		assertEquals(3, b.currPiece.orientation);
		assertSame(upper, b.currPiece.nug1);
	}

	@Test
	public void aFullSpawnCellLosesTheGame() {
		LocalBoard b = board();
		b.gameOn = true;
		// (2,0) is where a new piece appears, so nextPiece finds it full and ends the game as a
		// loss.
		b.nugs[2][0] = new Nugget(Color.red);
		b.nextPiece();
		assertFalse(b.gameOn);
		assertEquals("You Lost..", b.statString);
	}
}
