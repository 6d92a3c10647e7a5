/*
 * Base for the screens that GameScreen drives: start before use, update and paint each frame,
 * dispose when left; the input and pause hooks do nothing unless overridden.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public abstract class Scene
{
	protected GameMidlet midlet;
	
	public Scene(GameMidlet m)
	{
		midlet = m;
	}
	
	public void activate()
	{

	}

	public void onSelect()
	{
	
	}

	public abstract void start();
	public abstract void dispose();
	public abstract void update();
	public abstract void paint(Graphics g);
	
	public void onPause()
	{
	
	}
        
	public void onKeyPressed(int key)
	{

	}
	
	public void onKeyReleased(int key)
	{

	}
}
