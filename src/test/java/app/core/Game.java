package app.core;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import telledex.FightScreen;

/**
 * Runs telledex.MIDletNokia60 in MicroEmulator's headless host, in this JVM, and drives it
 * as the host does: keys through the canvas, frames through the scene manager's tick.
 */
public class Game
{
	static GameLoopMidlet midlet;

	/**
	 * Boots the host only when no game runs or the last one exited (exit clears hiScores);
	 * otherwise tests reuse the running midlet.
	 */
	static void start() throws Exception
	{
		if (GameMidlet.manager == null || GameMidlet.manager.hiScores == null)
		{
			GameMidlet.instance = null;
			Headless.main(new String[] {"--usesystemclassloader", "telledex.MIDletNokia60"});
			// The MIDlet starts on another thread; wait until it has a display.
			while (GameMidlet.instance == null || GameMidlet.instance.display == null)
				Thread.sleep(20);
		}
		midlet = (GameLoopMidlet) GameMidlet.instance;
	}

	/** stops the game loop thread, so that the test steps the frames itself */
	static void stopLoop() throws InterruptedException
	{
		Thread t = midlet.gameThread;
		midlet.stopGame();
		if (t != null)
		{
			// Wakes a loop thread waiting on the midlet, so it can see the stop and end before
			// join.
			synchronized (midlet) { midlet.notifyAll(); }
			t.join();
		}
	}

	static void tick(int frames) throws InterruptedException
	{
		for (int i = 0; i < frames; i++)
		{
			// Stopped before every frame, so no loop thread steps frames alongside the test.
			stopLoop();
			GameMidlet.manager.tick();
		}
	}

	static void paint()
	{
		GameMidlet.manager.paint(Image.createImage(176, 208).getGraphics());
	}

	/** presses a key for one frame, as a phone's key is held */
	static void key(int keyCode) throws InterruptedException
	{
		GameCanvas canvas = (GameCanvas) midlet.canvas;
		canvas.keyPressed(keyCode);
		tick(1);
		// Release clears FightScreen.pendingAction; without it the next key would be ignored.
		canvas.keyReleased(keyCode);
	}

	static void press(int gameAction) throws InterruptedException
	{
		key(midlet.canvas.getKeyCode(gameAction));
	}

	/** gives a list's or a form's command to its own listener, then lets the host settle */
	static void command(Displayable d, Command c) throws InterruptedException
	{
		((CommandListener) d).commandAction(c, d);
		// Gives the host time to switch screens before the loop is stopped again.
		Thread.sleep(200);
		stopLoop();
	}

	static void until(BooleanSupplier done, int maxFrames) throws InterruptedException
	{
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			tick(1);
		if (!done.getAsBoolean())
			throw new AssertionError("not reached in " + maxFrames + " frames");
	}

	static byte state()
	{
		return GameScreen.currentState;
	}

	static void go(byte state) throws InterruptedException
	{
		GameScreen.requestState(state);
		tick(1);
	}

	/** from a new main menu, moves by these keys and chooses with Fire */
	static byte choose(int... keys) throws InterruptedException
	{
		go(GameScreen.stateTitle);
		go(GameScreen.stateMainMenu);
		for (int key : keys)
			press(key);
		press(Canvas.FIRE);
		paint();
		tick(1);
		return state();
	}

	/** a new game from the main menu, past the level's intro */
	static FightScreen play() throws Exception
	{
		start();
		choose();
		// FightScreen.update does nothing but count introTimer in its first 20 calls.
		tick(19);
		return (FightScreen) GameScreen.currentScene;
	}
}
