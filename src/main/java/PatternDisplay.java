/*
 * Canvas that draws a character's pattern of nuggets on a grid of gridWidth by gridHeight cells,
 * through a two-buffer strategy once one is set up and through repaint before that.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;

class PatternDisplay extends Canvas {
	protected Antimony antimony;

	public BufferStrategy buffers;
	public Character character;
	protected int gridWidth, gridHeight, gridSize;


	PatternDisplay(Antimony antimony, Character character, int gridWidth, int gridHeight, int gridSize) {
		this.antimony = antimony;
		this.character = character;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.gridSize = gridSize;
		setBackground(Color.lightGray);
		setSize(gridWidth * gridSize, gridHeight * gridSize);
		setPreferredSize(getSize());
	}

	/**
	 * createBufferStrategy needs the canvas to be displayable, so this is called after it is
	 * shown.
	 */
	public void setDoubleBuffered() {
		createBufferStrategy(2);
		buffers = getBufferStrategy();
	}

	public void redraw() {
		if (buffers != null) {
		    Graphics g = buffers.getDrawGraphics();
		    update(g);
		    g.dispose();
		    buffers.show();
		}
		else repaint();
	}

	/**
	 * Rows are flipped, so pattern row 0 is drawn at the bottom row, PATTERN_HEIGHT-1.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		if (character.pattern != null)
		    for (int x = 0; x < character.pattern.length; x++)
			    for (int y = 0; y < character.pattern[0].length; y++)
			        character.pattern[x][y].draw(x, Antimony.PATTERN_HEIGHT-y-1, gridSize, g);
	}
}
