/*
 * Full-screen canvas that forwards paint and key events to the shared GameMidlet.manager, sending
 * the two soft keys to their own handlers. It stops the game when hidden and starts it when shown
 * again.
 */
package app.core;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
{
    public GameMidlet midlet;
    
	public GameCanvas(GameMidlet m)
	{
		midlet = m;
		// Marking the full canvas as in use makes GameScreen skip adding and swapping its
		// commands.
		GameMidlet.fullCanvas = true;	
	}
	
	protected void hideNotify()
	{
	    GameMidlet.manager.pauseGame();
        midlet.stopGame();
	}
	
	/**
	 * Key presses and releases are dropped until GameMidlet.manager is set.
	 */
	protected synchronized void keyPressed(int keyCode)
	{
		//	dispatch this to our input system
		if (GameMidlet.manager != null)
		{
			switch (keyCode)
			{
				case KEY_SOFTKEY2:
				GameMidlet.manager.handleRightSoftKey();
				break;
				
				case KEY_SOFTKEY1:
				GameMidlet.manager.handleLeftSoftKey();
				break;
				
				default:
				GameMidlet.manager.handleKeyPress(keyCode);
			}						
		}			
	}
	
	protected synchronized void keyReleased(int keyCode)
	{
		//	dispatch this to our input system
		if (GameMidlet.manager != null)
		{
			switch (keyCode)
			{
				case KEY_SOFTKEY2:
				GameMidlet.manager.onRightSoftKeyReleased();
				break;
				
				case KEY_SOFTKEY1:
				GameMidlet.manager.onLeftSoftKeyReleased();
				break;
				
				default:
				GameMidlet.manager.handleKeyRelease(keyCode);
			}						
		}
	}
	
	protected void paint(Graphics g)
	{		
        //	draw the current scene
        if (GameMidlet.manager != null)			
        GameMidlet.manager.paint(g);	
	}
	
	protected void showNotify()
	{		        
        midlet.startGame();
	}
}
