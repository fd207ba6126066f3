/*
 * Canvas that shows another player's board as a grid of Nugget cells. updateScreen swaps in a
 * whole new grid and calls redraw. redraw flips a two-buffer strategy once setDoubleBuffered has
 * run, and otherwise falls back to the normal AWT repaint. paint draws a black top edge and then
 * each non-null cell at its grid coordinates.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;

public class RemoteBoard extends Canvas implements Board
{
    Nugget[][]      nugs;
    int gridWidth, gridHeight, gridSize;
    BufferStrategy buffers;
    Antimony antimony;
    PlayArea pa;
    
    public RemoteBoard(Antimony antimony, PlayArea pa, int w, int h, int gS)
    {
        this.antimony=antimony;
        gridWidth=w; gridHeight=h; gridSize=gS;
        this.pa=pa;

        nugs = new Nugget[gridWidth][gridHeight];
        // The size is one pixel past the cells: for example, 10 columns of 20 px give a width of
        // 201.
        setSize(gridWidth*gridSize+1,gridHeight*gridSize+1);
        setPreferredSize(getSize());
        setBackground(Color.gray);
    }
    
    //implements Board
    public void setDoubleBuffered()
    {
        // createBufferStrategy throws IllegalStateException unless the canvas is already
        // displayable, so this must run after it is shown.
        createBufferStrategy(2);
        buffers = getBufferStrategy();
    }

    //implements Board
    public void redraw()
    {
        if(buffers != null)
        {
            Graphics g = buffers.getDrawGraphics();
            // Canvas.update fills the background and calls paint, so the whole frame is built
            // off-screen before show presents it.
            update(g);
            g.dispose();
            buffers.show();
        }
        else
        {
            repaint();
        }
    }
    
 //implements Board
    public int getWidthInNuggets()
    {
    	return gridWidth;
    }
    
 //implements Board
    public int getHeightInNuggets()
    {
    	return gridHeight;
    }
    
    public void updateScreen(Nugget[][] nugs)
    {
        // The array is kept by reference, so later changes the caller makes to it appear on the
        // next paint.
        this.nugs = nugs;
        redraw();
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        
        g.setColor(Color.black);
        g.drawLine(0,0,gridWidth*gridSize+1,0);
        
        // The loops use the array's own dimensions, so a grid of a different size is drawn as
        // given rather than cut to gridWidth by gridHeight.
        for(int x = 0; x < nugs.length; x++)
        {
            for(int y = 0; y < nugs[x].length; y++)
            {
                if(nugs[x][y] != null)
                {
                    nugs[x][y].draw(x,y,g);
                }
            }
        }
    }
}
