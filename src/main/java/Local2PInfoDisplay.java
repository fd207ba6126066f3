/*
 * Two-player variant of the info canvas: while a game runs it shows each player's pending incoming
 * attack, player 1 under "P1" and player 2 under "P2", coloured by size.
 */
import java.awt.Color;
import java.awt.Graphics;

public class Local2PInfoDisplay extends InfoDisplay
{
  Local2PInfoDisplay( Antimony a, int width, int height )
  {
    super(a,width,height);
  }

  public void paint( Graphics g )
  {
      if ( antimony.playArea.isGameOn() )
      {
          g.setFont(font);
          g.setColor(Color.black);
          g.drawString("incoming attack: ", 5,25);
          g.drawString("P1", 5,50);
          g.drawString("P2", 120,50);

          setFontColor(antimony.playArea.getIncoming(),g);
          g.drawString(Integer.toString(antimony.playArea.getIncoming()), 5,75);

          setFontColor(antimony.playArea.getOutgoing(),g);
          g.drawString(Integer.toString(antimony.playArea.getOutgoing()), 120,75);
      }
  }

  /**
   * Colour bands: above 80 red, 61 to 80 orange, 41 to 60 yellow, 21 to 40 green, 1 to 20 blue,
   * and zero or below black; for example, 45 is yellow.
   */
  void setFontColor ( int l, Graphics g )
  {
      if ( l > 80 )
          g.setColor(Color.red);
      else if ( l > 60 )
          g.setColor(Color.orange);
      else if ( l > 40 )
          g.setColor(Color.yellow);
      else if ( l > 20 )
          g.setColor(Color.green);
      else if ( l > 0 )
          g.setColor(Color.blue);
      else
          g.setColor(Color.black);
  }
}
