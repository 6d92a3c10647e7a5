/*
 * Two-stage splash scene timed in update calls. For the first 20 calls it shows the ei60 sprite
 * centred on black, then the logo on white, and the music starts at that switch. From 40 onward it
 * requests the title state on every update.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Scene
{

	private Sprite logoSprite;
	private int timer;
	private Sprite eiSprite;	
	private int[] pixelBuffer;
	private GameMidlet game;
	
	public SplashScreen(GameMidlet game)
	{
		super(game);	
		this.game = game;
		timer = 0;
	}
	
	public void dispose()
	{
		logoSprite = null;
		// Stops the splash music so it does not carry into the next scene.
		game.audio.stopMusic();
	}
	
	public void start()
	{
		logoSprite = new Sprite("logo");
		eiSprite = new Sprite("ei60"); 
		pixelBuffer = new int[logoSprite.frameWidth*logoSprite.frameHeight];
	}

	public void paint(Graphics g) {
		// Paint logo
		if(timer < 20)
		{
			g.setColor(0x000000);
			g.fillRect(0,0, game.screenWidth,game.screenHeight);
			eiSprite.draw(g, (game.screenWidth-eiSprite.frameWidth)/2, (game.screenHeight-eiSprite.frameHeight)/2);
		}
		else
		{
			g.setColor(0xffffff);
			g.fillRect(0,0, game.screenWidth,game.screenHeight);
			logoSprite.draw(g, (game.screenWidth-logoSprite.frameWidth)/2, (game.screenHeight-logoSprite.frameHeight)/2);
		}
		
	}

	public void update() {
		if(timer < 40)
		{
			timer++;
			
			if(timer == 20)
			{
				// Music starts once, on the frame where the logo first appears.
				game.loadMusic("flamix");
				game.startMusic(false);
			}
		}
		else
		{
			GameScreen.requestState(GameScreen.stateTitle);
		}
		
	}

}
