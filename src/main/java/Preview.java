/*
 * Light-gray canvas that paints the local board's queued next piece, when one is set, near the
 * middle column.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class Preview extends Canvas {
	Piece         nextPiece;
	LocalBoard    board;
	
	Preview(LocalBoard Gboard)
	{
		super();
		
		board=Gboard;
		
		setBackground(Color.lightGray);
	}
	
	public Point startingPoint()
	{
		return new Point(board.gridWidth/2-1, 0);
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		if(nextPiece!=null)
		{
			// With gridWidth 10 this draws at column 4, row 1.
			nextPiece.draw(board.gridWidth/2-1, 1, g);
		}
	}
}
