/*
 * Holds a falling pair of two nuggets. nug1 is the pivot and nug2 sits next to it in a direction
 * set by orientation: 0 right, 1 below (y+1), 2 left, 3 above (y-1). New pieces start at 3.
 */
import java.awt.Graphics;
import java.util.Random;

class Piece {
	public Nugget nug1, nug2;
	public int orientation;

	public Piece() {
		nug1 = new Nugget();
		nug2 = new Nugget();
		orientation = 3;
	}
	/**
	 * The int argument is ignored; this builds the same default pair.
	 */
	public Piece(int i) {
		this();
	}
	public Piece(Nugget nugToUse1, Nugget nugToUse2) {
		nug1 = nugToUse1;
		nug2 = nugToUse2;
		orientation = 3;
	}

	public void swapNugs() {
		Nugget tmpNug = nug1;
		nug1 = nug2;
		nug2 = tmpNug;
	}

	/**
	 * Both rotations wrap around within 0–3.
	 */
	public void rotateClockwise() {
		orientation++;
		if (orientation > 3)
			orientation = 0;
	}
	public void rotateCounterClockwise() {
		orientation--;
		if (orientation < 0)
			orientation = 3;
	}

	/**
	 * Column offset of nug2 from nug1; orientation 2 gives -1.
	 */
	public int getNug2x() {
		if (orientation == 1 || orientation == 3)
		    return 0;
		else /* nug2 is to the left or right */
	    if (orientation == 0)
		    return 1;
		else
			return -1;
	}
	/**
	 * Row offset of nug2 from nug1; orientation 1 gives +1.
	 */
	public int getNug2y() {
		if (orientation == 0 || orientation == 2)
		    return 0;
		else
	    if (orientation == 1)
		    return 1;
		else
			return -1;
	}

	public static Piece randomPiece(Random rand) {
		return new Piece(Nugget.randomNugget(rand), Nugget.randomNugget(rand));
	}

	/**
	 * Uses the same offsets as getNug2x and getNug2y.
	 */
	public void draw(int x, int y, Graphics g) {
		switch (orientation) {
		    case 0: nug1.draw(x, y, g); nug2.draw(x+1, y, g); break;
		    case 1: nug1.draw(x, y, g); nug2.draw(x, y+1, g); break;
		    case 2: nug1.draw(x, y, g); nug2.draw(x-1, y, g); break;
		    case 3: nug1.draw(x, y, g); nug2.draw(x, y-1, g);
		}
	}

}
