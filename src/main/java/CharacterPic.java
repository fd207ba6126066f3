/*
 * Canvas that paints one image stretched to w by h. It draws either through a two-buffer strategy
 * after setDoubleBuffered() or by a normal repaint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferStrategy;

public class CharacterPic extends Canvas {
	
	Image pic;
	int w, h;	
	public BufferStrategy buffers;
		
	CharacterPic(int w, int h, Image pic) {
		super();
		this.pic = pic;
		this.w = w;
		this.h = h;
		setSize(w, h);
		setPreferredSize(getSize());
		setBackground(Color.white);
	}
	
	/**
	 * Needs setDoubleBuffered() first. It draws without show(), so the image starts loading but
	 * nothing changes on screen.
	 */
	void preload(Image p) {
		pic = p;
		Graphics g = buffers.getDrawGraphics();
		update(g);
		g.dispose();
	}
	
	public void setDoubleBuffered() {
		// The canvas must be displayable here, or createBufferStrategy throws
		// IllegalStateException.
		createBufferStrategy(2);
		buffers = getBufferStrategy();
	}
	
	public void redraw() {
		if (buffers != null) {
			Graphics g = buffers.getDrawGraphics();
			// Canvas.update fills with the white background before paint draws the image.
			update(g);
			g.dispose();
			buffers.show();
		} else {
			repaint();
		}	
	}
	
	public void paint(Graphics g) {
		if (pic != null)
		g.drawImage(pic, 0, 0, w, h, this);
	}
	
}
