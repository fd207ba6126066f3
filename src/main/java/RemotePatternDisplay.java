/*
 * Pattern display that records which cells of the character's pattern have been dropped. It paints
 * dropped cells normally and the others over a light gray background; setDropped marks one cell
 * and resetDropped clears them all.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

public class RemotePatternDisplay extends PatternDisplay {

	/**
	 * This initializer runs after the superclass constructor, so character.pattern must already be
	 * non-null with at least one row.
	 */
	private boolean dropped[][]=new boolean[character.pattern.length][character.pattern[0].length];
	private static Color unDroppedBg= Color.getHSBColor(0f, 0f, 0.85f);
	
	RemotePatternDisplay(Antimony antimony, Character c, int w, int h, int gS) {
		super(antimony, c, w, h, gS);
		
		resetDropped();
	}
	
	public void setDropped(int x, int y){
		dropped[x][y]=true;
	}
	
	public void resetDropped(){
		for (int i=0;i<dropped.length;i++){
			Arrays.fill(dropped[i], false);
		}
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		if(character.pattern!=null)
		{	
			for(int i=0;i<character.pattern.length;i++)
			{
				for(int j=0;j<character.pattern[0].length;j++)
				{
					// Rows are flipped: with PATTERN_HEIGHT 5, j=0 is drawn at y 4 and j=4 at y 0.
					if (dropped[i][j]) 
						character.pattern[i][j].draw(i, Antimony.PATTERN_HEIGHT-j-1, gridSize, g);
					else
						character.pattern[i][j].draw(i, Antimony.PATTERN_HEIGHT-j-1, gridSize, g, unDroppedBg);
				}
			}
		}
	}
}
