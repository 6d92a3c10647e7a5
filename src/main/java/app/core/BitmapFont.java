/*
 * Draws strings from a grid of glyph images: setCharacters maps each character to a cell in sheet
 * order, and drawText looks up each character's cell and draws the cells one frame width apart.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{	
	public static final byte alignLeft	=	0;
	public static final byte alignRight	=	1;
	
	private Sprite	glyphSheet;					
	private int[] charCodes;						
	private byte alignOffset;						
	
	public BitmapFont(String glyphSheet, int columns, int rows)
	{
		this.glyphSheet = new Sprite(glyphSheet, columns, rows);							
		charCodes = new int[columns * rows];
		for (int i = 0; i < columns * rows; i++)
		charCodes[i] = 0;																																																						
		alignOffset = alignLeft;		
	}
	
	public int indexOfChar(char c)
	{
		for(int i = 0; i < charCodes.length; i++)
		{
			if(c == charCodes[i])
			return i;
		}
		
		return -1;
	}

	/**
	 * Character i of text goes to cell i, so text must be no longer than columns * rows; cells
	 * past its end keep code 0.
	 */
	public void setCharacters(String text)
	{		
		for (int i = 0; i < text.length(); i++)
		charCodes[i] = text.charAt(i);
	}

	public void drawText(Graphics g, String text, int x, int y, int align)
	{
		switch (align)
		{
			case alignLeft:
			alignOffset = 0;
			break;
			
			case alignRight:
			// Right alignment shifts the whole string left by its full width so that it ends at x:
			// 3 characters with frameWidth 8 at x = 100 start at 76, 84 and 92.
			alignOffset = (byte)glyphSheet.frameWidth;
			break;
		}
				
		for (int i = 0; i < text.length(); i++)
		{
			glyphSheet.drawFrame(g, x + (i * glyphSheet.frameWidth) - (text.length() * alignOffset), 
								 y, indexOfChar(text.charAt(i)));
		}
	}
}
