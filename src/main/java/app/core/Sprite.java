/*
 * Draws a whole image or one cell of a grid of equal frames, offset by an anchor point, and clips
 * each frame to its own rectangle on screen. A failed load leaves the image null, which makes
 * every draw call do nothing.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	protected Image image;
	public short frameWidth;
	public short frameHeight;
	public byte columns;
	public byte rows;
	public short anchorX;
	public short anchorY;
	
	public Sprite(String name, int cols, int rows)
	{
		loadFrames(name, cols, rows);
	}
	
	public Sprite(String name)
	{
		loadImage(name);
	}
	
	public Sprite(Image image)
	{
		// Image.createImage(Image) makes an immutable copy, which is shown as a single frame the
		// size of the image.
		this.image = Image.createImage(image);
		frameWidth = (short)image.getWidth();
		frameHeight = (short)image.getHeight();		
		
		rows = 1;
		columns = 1;				
		
		anchorX = 0;
		anchorY = 0;	
	}
	
	public Sprite()
	{
		rows = 0;
		columns = 0;
		frameWidth = 0;
		frameHeight = 0;
		anchorX = 0;
		anchorY = 0;
		image = null;
	}
	
	public void drawClipped(Graphics g, int x, int y, int w, int h, int rx, int ry)
	{
		if (image == null)
		return;		
		
		// The caller's clip is saved and restored so that frame clipping does not leak into later
		// drawing.
		int lastClipX = g.getClipX();
		int lastClipY = g.getClipY();
		int lastClipW = g.getClipWidth();
		int lastClipH = g.getClipHeight();
		
		// The clip rectangle is trimmed to the screen: x = -4 with w = 16 gives clip x 0 and width
		// 12, and x = 230 with w = 16 on a screen 240 wide trims the width from 16 to 10.
		int clx = (x < 0)? 0 : x;
		int cly = (y < 0)? 0 : y;
		int clxw = (w - clx + x);
		int clyh = (h - cly + y);

		if (clx + clxw > GameMidlet.screenWidth)
		clxw -= clx + clxw - GameMidlet.screenWidth;

		if (cly + clyh > GameMidlet.screenHeight)
		clyh -= cly + clyh - GameMidlet.screenHeight;	
		
		g.setClip(clx, cly, clxw, clyh);
		// The whole sheet is drawn shifted back by (rx, ry), so only that cell lands inside the
		// clip.
		g.drawImage(image, x - rx, y - ry, Graphics.TOP | Graphics.LEFT);
		g.setClip(lastClipX, lastClipY, lastClipW, lastClipH);		
	}
	
	public void drawFrame(Graphics g, int x, int y, int frame)
	{			
		// Frames count left to right, then downward: frame 5 in a sheet of 4 columns is column 1,
		// row 1.
		if (image != null)			
		drawClipped(g, x - anchorX, y - anchorY, frameWidth, frameHeight, (frame % columns) * frameWidth, (frame / columns) * frameHeight);	
	}
	
	public void draw(Graphics g, int x, int y)
	{
		if (image != null)
		g.drawImage(image, x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);						
	}
	
	protected void loadFrames(String res, int cols, int rows)
	{
		System.gc();
		
		res = GameMidlet.resourceFile(res);
		try
		{
			image = Image.createImage(res);	
			// Frame size is the image size divided by the grid, rounded down.
			frameWidth = (short)(image.getWidth() / cols);
			frameHeight = (short)(image.getHeight() / rows);
			columns = (byte)cols;
			this.rows = (byte)rows;
		}
		catch (Exception e)
		{
			System.out.println("Error loaded " + res);
		}
	}
	
	protected void loadImage(String res)
	{
		System.gc();
		
		res = GameMidlet.resourceFile(res);
		try
		{
			image = Image.createImage(res);	
			frameWidth = (short)image.getWidth();
			frameHeight = (short)image.getHeight();
			
			columns = 1;
			rows = 1;		
		}
		catch (Exception e)
		{
			System.out.println("Error loaded " + res);
			System.out.println(image);			
		}
	}
    
    public void anchorToBottom()
    {
        anchorY = frameHeight;
    }
    
    public void anchorToCenter()
    {
        anchorX = (short)(frameWidth / 2);
        anchorY = (short)(frameHeight / 2);
    }
    
    public void anchorToLeft()
    {
        anchorX = 0;
    }
    
    public void anchorToRight()
    {
        anchorX = frameWidth;
    }
    
    public void anchorToTop()
    {
        anchorY = 0;
    }
}
