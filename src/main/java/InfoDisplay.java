/*
 * Canvas above the boards that, during a multiplayer game, shows the pending outgoing and incoming
 * attack counts read from the play area. redraw paints through a two-buffer strategy once
 * setDoubleBuffered has run, and otherwise asks AWT to repaint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;

public class InfoDisplay extends Canvas
{
  public BufferStrategy buffers;

  Antimony antimony;
  private int attackSize;
  Font font;

  InfoDisplay( Antimony a, int width, int height )
  {
    super();
    antimony = a;
    font = new Font(null,Font.BOLD,20);
    setBackground(Color.lightGray);
    setSize(width,height);
    setPreferredSize(getSize());
  }

  public void setDoubleBuffered()
  {
    // Canvas allows this only once it is displayable, so it must run after the window is shown.
    createBufferStrategy(2);
    buffers = getBufferStrategy();
  }

  public void redraw()
  {
    if ( buffers != null )
    {
      Graphics g = buffers.getDrawGraphics();
      // update clears to the background colour before calling paint, so old numbers do not show
      // through in the back buffer.
      update(g);
      g.dispose();
      buffers.show();
    }
    else
      repaint();
  }

  public void paint( Graphics g )
  {
    if ( antimony.isMultiplayer() && antimony.playArea.isGameOn() )
    {
      g.setFont(font);
      g.setColor(Color.black);
      g.drawString("outgoing: ", 5,25);
      g.drawString("incoming: ", 5,50);
      g.setColor(Color.blue);
      // Each number starts at the right edge of its label's bounds, so it follows the label
      // directly.
      g.drawString(Integer.toString(antimony.playArea.getOutgoing()),
                   (int)(g.getFontMetrics().getStringBounds("outgoing: ", g)).getMaxX(),25);
      g.setColor(Color.red);
      g.drawString(Integer.toString(antimony.playArea.getIncoming()),
                   (int)(g.getFontMetrics().getStringBounds("incoming: ", g)).getMaxX(),50);
    }
  }
}
