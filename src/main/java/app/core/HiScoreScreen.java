/*
 * Scene that shows the parent screen's high-score table over an optional background image, with
 * one row per table slot holding rank, name and score.
 */
package app.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HiScoreScreen extends Scene
{
	//	images
	protected Sprite	background;
	protected String	imageName;
				
	//	game variables
	protected Font font;
	protected int color;
	protected int rowHeight;
	protected int rowCount;
	protected int startY;

	protected GameScreen	parentScreen;
	
	public HiScoreScreen(GameMidlet m, GameScreen p, int c, String image)
	{
		super(m);
		parentScreen = p;
		color = c;
		imageName = image;
	}
	
	public void dispose()
	{	
		background = null;
	}
	
	protected void drawScores(Graphics g)
	{
		//	display all the displayable high scores
		for (int i = 0; i < rowCount; i++)
		{
			g.setColor(color);
			g.setFont(font);					
			g.drawString((i + 1) + ".", 20, startY + (i * rowHeight), Graphics.TOP | Graphics.LEFT);					
			
			// Slots with a score of 0 show only their rank, and an empty name is drawn as "...".
			// Row i sits at startY + i * rowHeight, so with the values set in start, row 2 is at y
			// 95.
			if (parentScreen.hiScores.scores[i] > 0)
			{
				if (parentScreen.hiScores.names[i].compareTo("") == 0)
				g.drawString("...", 35, startY + (i * rowHeight), Graphics.TOP | Graphics.LEFT);					
				else
				g.drawString(parentScreen.hiScores.names[i], 35, startY + (i * rowHeight), Graphics.TOP | Graphics.LEFT);												
			
				g.drawString(parentScreen.hiScores.scores[i] + "", GameMidlet.screenWidth - 20, startY + (i * rowHeight), Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	
	public void start()
	{
		// An empty image name means no background. The layout values set here are the ones
		// drawScores uses, so start must run before paint.
		background = (imageName.compareTo("") == 0)? null : new Sprite(imageName);			
		rowCount = parentScreen.getHiScoreSlots();		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		startY = 55;
		rowHeight = 20;
	}
	
	public void update()
	{
		
	}
	
	public void paint(Graphics g)
	{
		//	draw background
		if (background != null)
		background.draw(g, 0, 0);
		
		drawScores(g);
	}
}
