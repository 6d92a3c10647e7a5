/*
 * Base MIDlet holding the shared game state: the screen to show and the Runnable that drives it,
 * the audio loader, the canvas, and a static scene manager reached through instance. The
 * constructor calls the subclass factories and registers the canvas with this object's run as its
 * action. startApp must fetch the Display before showScreen can show anything. Callers queue sound
 * effects and vibration, and the frame loop services them once per frame through playPendingSound
 * and updateVibration.
 */
package app.core;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable, CommandListener {
	
	// Game states
	public final byte stateWin = 1;
	/**
	 * Game states and sound states share one value space: stateWin equals stateActive, stateLose
	 * equals stateStopped, and stateOver and stateEnd are both 5, so compare values only within
	 * one group.
	 */
	public final byte stateLose = 2;
	public final byte stateOver = 5;
	public final byte stateEnd = 5;
	public final byte statePause = 3;
	public final byte stateSelect = 4;
	public final byte stateIdle = 0;
	public final byte stateActive = 1;
	public final byte stateStopped = 2;
	
	public Command backCommand;
	public Command exitCommand;
	public Command menuCommand;
	public Command optionsCommand;
	public Command pauseCommand;
	public Command playCommand;
	public Command resetCommand;
	public Command resumeCommand;
	public Command selectCommand;
	
	static public GameScreen manager;
	public static GameMidlet instance;
	
	public boolean loopEnabled;
	public byte soundState;
	
	private static Random random;
	private static String fileExtension;
	private static String appTitle;
	protected long frameMillis;

	public Display display;
	
	public Runnable screenAction;
	public static int screenHeight;
	public static int screenWidth;
	public int pendingSound;
	
	public Displayable currentScreen;
	
	public ResourceLoader audio;
	public Canvas canvas;
	
	public boolean soundOn;
	public boolean vibrationOn;
	public boolean soundReady;
	public boolean vibrationSupported;
	public boolean rendering;


	private int vibrateMs;
	private int vibrateGapMs;
	private long vibrateUntil;

	private byte vibrateLevel;

	public static boolean fullCanvas;
	
	public GameMidlet(final int screenWidth, final int screenHeight, final String fileExt) 
	{
		instance = this;
		random = new Random();
		fileExtension = fileExt;	
		GameMidlet.screenWidth = screenWidth;
		GameMidlet.screenHeight = screenHeight;
		soundOn = true;
		vibrationOn = true;
		// audio is created before soundReady and vibrationSupported are read, because both queries
		// delegate to it; manager comes last, after the sound settings have been applied.
		audio = createAudio();
		canvas = createCanvas();
		loopEnabled = false;
		soundState = stateIdle;
		vibrateLevel = 0;
		vibrateMs = 0;
		vibrateUntil = System.currentTimeMillis();
		vibrateGapMs = 0;
		pendingSound = 0;
		// The canvas is the first current screen, with this MIDlet's run as its action.
		setScreen(canvas, this);
		soundReady = isSoundAvailable();
		vibrationSupported = canVibrate();
		setSoundEnabled(soundOn);
		setVibrationEnabled(vibrationOn);
		manager = createSceneManager();
	}
	
	public GameMidlet()
	{
	}

	
	protected void destroyApp(boolean unconditional) {
		// The display is cleared and the scene paused before the scene is disposed and the audio
		// released.
		Display.getDisplay(this).setCurrent(null);
		stopGame();
		manager.disposeScene();
		audio.release();
		System.out.println("======== Midlet Ended =========");
				
	}
	
	public void stopGame() 
	{
		if(GameScreen.currentScene != null)
			GameScreen.currentScene.onPause();
	}
	
	public void startGame() {
		
	}
	
	public static String resourceFile(String file)
	{
		// With a 176x208 screen and extension "png", resourceFile("logo") gives
		// "/res/_176x208/logo.png".
		return resourceDir() + file + "." + fileExtension;
	}
	
	public static String resourceDir()
	{
		return  new StringBuffer()
		.append("/res/_")
		.append(screenWidth)
		.append("x")
		.append(screenHeight)
		.append("/")
		.toString();
	}
	
	
	public void loadMusic(String file)
	{
		audio.loadMusic(file);
	}
	
	public void loadMusicStream(InputStream stream)
	{
		audio.loadMusicStream(stream);
	}
		
	/**
	 * Applies the flag according to soundState: idle starts the music only if looping is on,
	 * active restarts or pauses it, and stopped resumes it. When sound is unavailable, the flag is
	 * forced off.
	 */
	public void setSoundEnabled(boolean value) {
		if(soundReady)
		{
			soundOn = value;
			switch (soundState)
			{
			case stateIdle:
				if ((soundOn == true) && (loopEnabled == true))
				{
					audio.startMusic(true);
				}
				break;
			case stateActive:
				if (soundOn == true)
				{
					if (loopEnabled == true)
					{
						audio.startMusic(true);
					}
					else
					{
						audio.startMusic(false);
					}
				}
				else
				{
					audio.pauseMusic();
				}
				break;
			case stateStopped:
				if(soundOn)
				{
					audio.resumeMusic();
				}
				break;
			}
		}
		else
		{
			soundOn = false;
		}
	}
	
	public abstract Canvas createCanvas();
	public abstract ResourceLoader createAudio();
	public abstract GameScreen createSceneManager();
	
	public List createMenuList()
	{
		return null;
	}
	
	public Scene createMainMenuScene()
	{
		return null;
	}
		
	
	protected void pauseApp() 
	{
		stopGame();
	}
	
	public void playMusicStream(InputStream stream, boolean loop)
	{
		audio.playMusicStream(stream, loop);
	}
	
	public void startMusic(boolean value)
	{
		audio.startMusic(value);
	}
		
	
	protected void playPendingSound()
	{
		if(pendingSound != 0)
		{
			try
			{
				// pendingSound is cleared only if playEffect returns normally; after an exception
				// it stays set and is tried again on the next frame.
				if(soundReady)
					audio.playEffect();
				
				pendingSound = 0;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void preloadMusic(String file)
	{
		audio.loadMap(file);
	}
	
	public void queueSound(final int ID)
	{
		// Only the highest ID queued in a frame is kept; 0 means nothing is pending.
		if(ID > pendingSound)
		{
			pendingSound = (byte)ID;
		}
	}
	
	public static void exitGame()
	{
		// instance is cleared last, because destroyApp and notifyDestroyed still run through it.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	public static int randomInt(final int limit)
	{
		// The remainder is smaller than limit in magnitude, so the result lies in 0..limit-1; a
		// limit of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % limit);
	}

	public void showScreen(){
		if(currentScreen != null)
			display.setCurrent(currentScreen);
		
	}
	
	public void setScreen(Displayable current, Runnable action)
	{
		currentScreen = current;
		this.screenAction = action;
	}

	public void setFrameRate(int fps)
	{
		// Integer division: 30 fps gives 33 ms per frame, and fps 0 throws.
		frameMillis = 1000/fps;
	}

	public void playAlert(final int ID)
	{
		if(!soundOn)
		{
			return;
		}

		// IDs 1 to 5 map to alert sounds; any other ID plays nothing.
		switch(ID)
		{
		case 5:
			AlertType.ERROR.playSound(display);
			break;
		case 4:
			AlertType.WARNING.playSound(display);
			break;
		case 3:
			AlertType.ALARM.playSound(display);
			break;
		case 2:
			AlertType.CONFIRMATION.playSound(display);
			break;
		case 1:
			AlertType.INFO.playSound(display);
			break;
		}
	}

	public void stopSound()
	{
		audio.stopEffect();
		pendingSound = 0;
	}

	protected void startApp() 
	{
		// display is first assigned here, and showScreen depends on it.
		display = Display.getDisplay(this);
		showScreen();
	}
	
	public void queueVibration(final int mag, final int ms, final int gapMs)
	{
		// A gapless request at least as strong as the pending one moves the window start to now,
		// so the next updateVibration fires it straight away.
		if((gapMs == 0) && (mag >= vibrateLevel))
		{
			vibrateUntil = System.currentTimeMillis();
		}

		// Only a strictly stronger request replaces the duration and the gap; weaker ones are
		// dropped.
		if(mag > vibrateLevel)
		{
			vibrateLevel = (byte)mag;
			this.vibrateMs = ms;
			this.vibrateGapMs = gapMs;
		}
	}

	public void stopMusic()
	{
		audio.stopMusic();
	}

	public boolean isSoundAvailable() 
	{
		return audio.isSoundAvailable();
	}

	public boolean canVibrate()
	{
		return audio.canVibrate();
	}

	public void setVibrationEnabled(final boolean value)
	{
		if(vibrationSupported)
		{
			if(value)
			{
				vibrationOn = true;
			}
			else
			{
				vibrationOn = false;
				stopVibration();
			}
		}
		else
		{
			vibrationOn = false;
		}
	}

	protected void updateVibration()
	{
		try
		{
			// Fires once the previous window has passed: with ms 200 and gap 100, the next
			// vibration cannot start for 300 ms. The level is cleared even when vibration is off,
			// so the request is consumed either way.
			if((vibrateUntil < System.currentTimeMillis())
				&& vibrateLevel > 0)
			{
				vibrateUntil = System.currentTimeMillis()
								+vibrateMs + vibrateGapMs;

				if(vibrationSupported && vibrationOn)
				{
					audio.vibrate(vibrateMs);
				}
				vibrateLevel = 0;
			}
		}
		catch(Exception e)
		{
			// A failure drops the pending request rather than retrying it.
			vibrateLevel = 0;
		}
	}

	public void stopVibration()
	{
		try
		{
			vibrateLevel = 0;
			if(vibrationSupported)
			{
				audio.stopVibration();
			}
		}
		catch(Exception e){}
	}
	
	public void commandAction(Command c, Displayable d) 
	{
		
		if(manager != null)
			manager.onCommand(c, d);
	
	}
}
