/*
 * Runs the game's screen flow as a state machine over shared static state. Callers ask for a state
 * with requestState, which only records it. The next tick applies it in applyStateChange: the
 * current state's scene is torn down, the requested one is built, the soft-key commands are
 * updated, and then the current scene is updated once per tick. Key, soft-key and command events
 * are mapped here to pause, options, menu, high-score and exit actions. Subclasses supply the game
 * scene, initialization and per-frame update, and may override the scene factories.
 */
package app.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
{
	public static final byte stateSplash		= 	0;			 
	public static final byte stateTitle			=	1;			
	public static final byte stateMainMenu	=	2;
	public static final byte statePause			=	3;		
	public static final byte stateGame			=    4;				 
	public static final byte stateOptions		=   5;			 
	public static final byte stateEnterName		=	6;				 
	public static final byte stateHiScores		=	7;			 
	public static final byte stateGameOver		=	8;			 
	
	protected GameMidlet midlet;
	protected Scene gameScene;
	/**
	 * These fields are static, so every GameScreen shares one state machine and one current scene;
	 * -1 means no state has been entered yet.
	 */
	protected static byte currentState = -1;
	protected static byte previousState = -1;
	protected static byte nextState = -1;
	protected static boolean stateChangePending = false;
	public static boolean soundEnabled;
	public static Scene currentScene;
	public static int framesPerSecond;
	protected OptionList menuScreen;				
	public static boolean canSelect;
	public static boolean paused;
	private boolean pendingRefresh;				
	public HiScoreTable hiScores;					
	private int hiScoreSlots;					
	public static boolean gameOver;		
	public boolean directNumericKeys;
	
	/**
	 * Order matters: scores are loaded, the frame rate is set and the subclass is initialized
	 * before the commands exist and before the splash state is entered.
	 */
	public GameScreen(GameMidlet m, int fps, int slots)
	{
		midlet = m;
		hiScoreSlots = slots;
		hiScores = new HiScoreTable(hiScoreSlots);
		hiScores.loadScores();
		gameScene = null;
		pendingRefresh = false;			
		setFrameRate(fps);		
		initialize();			
		createCommands();				
		// Since currentScene is static, a screen created while another one already shows a scene
		// keeps that scene instead of entering the splash state.
		if (currentScene == null)
		{	
			requestState(stateSplash);
			applyStateChange();
		}
		// requestState left the flag set; clearing it stops the first tick from applying the
		// splash state a second time, which would dispose and rebuild the splash scene.
		stateChangePending = false;							
	}
	
	public Scene createSplashScene()
	{																
		return new SplashScreen(midlet);		
	}
	
	public void paint(Graphics g)
	{					
		// rendering is false while applyStateChange runs, so a scene is never painted in the
		// middle of a change.
		if (currentScene != null && midlet.rendering)
			currentScene.paint(g);	
	}
	
	public void addCommand(Command c){    	
    	midlet.currentScreen.addCommand(c);
    }
	
	protected void onCommand(Command command, Displayable displayable)
	{
		
	}
	
	/**
	 * Expects stateChangePending to have just been consumed: nextState is the state to enter and
	 * currentState is the one to leave.
	 */
	private void applyStateChange()
	{
		//	stop rendering while the state changes
		midlet.rendering = false;
		
		//	clear any pending refresh
		if (pendingRefresh)
		{
			pendingRefresh = false;		
		}
		
		switch (currentState)
		{	
			case stateSplash:
			case stateTitle:								
			case stateMainMenu:		
			case stateGameOver:
			//	the previous scene is no longer needed
			if (currentScene != null)
			{
				currentScene.dispose();
				currentScene = null;
			}
			break;
			
			// Leaving the game always calls onPause. The game scene survives only when going to
			// pause or options, so openOptions followed by a return to the game resumes the same
			// scene.
			case stateGame:
			//	notify the current scene that it is being paused
			currentScene.onPause();												
			
			//	keep the game scene alive only when going to pause or options
			if (nextState != statePause && nextState != stateOptions)
			{						
				paused = false;									
				currentScene.dispose();
				gameScene = null;
				currentScene = null;
			}	
			break;
			
			// Options opened from the game keep gameScene alive. Going from there to the main menu
			// disposes it, while going back to the game reuses it in the stateGame case below.
			case stateOptions:
			//	if the player returns to the main menu from the options screen
			//	during a game, the game is abandoned and its scene destroyed
			if (previousState == stateGame && nextState == stateMainMenu &&
				gameScene != null)
			{
				gameScene.dispose();
				gameScene = null;
				currentScene = null;
			}
			
			//	close the options menu
			if (menuScreen != null)
			{
				menuScreen.onBack();
				menuScreen = null;
			}
			break;
	
			case stateHiScores:
			//	dispose the hiscore scene
			if (currentScene != null)
			{
				currentScene.dispose();
				currentScene = null;
			}
			break;
		}
		
		//	remember the previous state
		previousState = currentState;
		
		//	switch to the new state
        System.gc();
		// The old scene is released and garbage collected before the next one loads its resources.
		switch (nextState)
		{				
			case stateSplash:
			currentScene = createSplashScene();
			if (currentScene != null)
			currentScene.start();								
			break;
			
			case stateTitle:
			currentScene = createTitleScene();
			if (currentScene != null)
			currentScene.start();								
			break;
								
			case stateMainMenu:
            canSelect = true;
			currentScene = midlet.createMainMenuScene();				
			if (currentScene != null)
			currentScene.start();								
			break;
			
			case stateGame:
			// gameScene is non-null only when returning from pause or options; the same scene is
			// then shown again without being restarted and without resetting the score.
			if (gameScene == null)		//	this will be null if we're starting from the menu screen
			{	
				paused = false;
				gameOver = false;
				gameScene = createGameScene();
				hiScores.resetScore();
				if (gameScene != null)
				gameScene.start();
			}
			currentScene = gameScene;			
			break;								
			
			// The options menu is shown through menuScreen, so currentScene stays as the teardown
			// left it, which is still the game scene when coming from a game.
			case stateOptions:
			menuScreen = createOptionsScene();
			if (menuScreen != null)
			menuScreen.show();			
			break;	
			
			case stateEnterName:		
			// The name entry form is shown without touching currentScene; when coming from the
			// game it is already null, so ticks and keys reach no scene until the next state.
			ActionForm f = new HighScoreScreen(midlet, this);
			if (f != null)
			f.showWithoutAction();
			break;
			
			case stateHiScores:
			currentScene = createHiScoreScene();
			if (currentScene != null)
			currentScene.start();
			break;
		}
		
		//	update this state
		currentState = nextState;
		
		//	let subclasses react to the state change
		onStateChanged();														
	
		//	show the commands unless the full canvas is in use
		if (!GameMidlet.fullCanvas)		
		updateCommands();
		
		//	allow rendering again
		midlet.rendering = true;
	}
	
	/**
	 * Hook called after each state change with previousState and currentState already updated;
	 * every case here is empty, so the base version has no effect.
	 */
	protected void onStateChanged()
	{
		switch(previousState)
		{
			case stateOptions:
			switch(currentState)
			{
				case stateGame:
				break;

				case stateMainMenu:
				break;
			}
			break;

			case stateSplash:
			break;

			case stateTitle:
			break;

			case stateMainMenu:
			break;

			case statePause:
			break;

			case stateGame:
			break;
		}
	}
	
	/**
	 * Commands are matched by identity against the midlet's command objects; any other command is
	 * ignored.
	 */
	protected void dispatchCommand(Command command, Displayable displayable)
	{
		if (command == midlet.selectCommand)
		{
			select();
		}
		else if (command == midlet.pauseCommand)
		{
			pauseGame();
		}
		else if (command == midlet.resumeCommand)
		{
			resumeGame();
		}
		else if (command == midlet.optionsCommand)
		{
			openOptions();
		}
		else if (command == midlet.exitCommand)
		{
			exitApp();
		}
		else if (command == midlet.backCommand)
		{
			closeHiScores();
		}
		else if (command == midlet.playCommand)
		{
			startGame();
		}
		else if (command == midlet.menuCommand)
		{
			goToMainMenu();
		}
		else if (command == midlet.resetCommand)
		{
			resetHiScores();
		}
	}
	
	public void setFrameRate(int fps)
	{
		framesPerSecond = fps;
		midlet.setFrameRate(fps);
	}
	
	/**
	 * Asking for the current state does nothing; a second request before the next tick replaces
	 * the first.
	 */
	public static void requestState(byte stateId)
	{
		if (stateId != currentState)
		{
			nextState = stateId;
			stateChangePending = true;
		}
	}
	
	
	public void closeHiScores()
	{
		if (currentState == stateHiScores)
		requestState(stateMainMenu);
	}
	
	/**
	 * Any exception from destroyApp or notifyDestroyed is caught, so exitApp never throws.
	 */
	public void exitApp()
	{
		try
		{
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
		catch (Exception e)
		{
		}
	}

	public void goToMainMenu()
	{
		requestState(stateMainMenu);
	}

	/**
	 * Pausing first stops audio and calls the scene's onPause; the options state itself is applied
	 * on the next tick.
	 */
	public void openOptions()
	{
		pauseGame();
		requestState(stateOptions);
	}

	public void pauseGame()
	{
		// Only the game, options and main menu states can be paused, and only while the game is
		// not over. Music is paused only while sound is on and active, but effects and vibration
		// are stopped either way.
		if ((currentState == stateGame || currentState == stateOptions || currentState == stateMainMenu) && !gameOver)
		{
			paused = true;
			
            if (midlet.soundOn && (midlet.soundState == midlet.stateActive))
			midlet.audio.pauseMusic();

			midlet.audio.stopEffect();
			midlet.audio.stopVibration();						
			
			if (currentScene != null)
			currentScene.onPause();	
			
			//	show the commands unless the full canvas is in use
			if (!GameMidlet.fullCanvas)
			{
				removeCommand(midlet.pauseCommand);
				addCommand(midlet.resumeCommand);
				setCommandListener((CommandListener)midlet);
			}
		}
	}

	public void startGame()
	{
		requestState(stateMainMenu);
	}

	public void resetHiScores()
	{
		if (hiScores != null)
		{
			hiScores.clearScores();		
			hiScores.saveScores();
		}
	}

	public void resumeGame()
	{		
		// Resuming works only in the game or main menu state; music restarts whenever sound is on.
		if (currentState == stateGame || currentState == stateMainMenu)
		{	
			paused = false;					
			
			if (midlet.soundOn)
				midlet.audio.resumeMusic();
				
			//	show the commands unless the full canvas is in use
			if (!GameMidlet.fullCanvas)
			{
				removeCommand(midlet.resumeCommand);
				addCommand(midlet.pauseCommand);
				setCommandListener((CommandListener)midlet);
			}
		}
	}

	public void select()
	{
		if (currentScene != null)
		currentScene.onSelect();
	}
	
	public abstract void update();
	/**
	 * Drops the score table and disposes the current scene. If the game scene is a separate
	 * object, it is disposed too. Then the subclass update runs.
	 */
	public void disposeScene()
	{
		if (hiScores != null)
		hiScores = null;
		
		if (currentScene != null)
		{
			currentScene.dispose();
			if (gameScene == currentScene)
			gameScene = null;
			currentScene = null;
		}
		
		if (gameScene != null && gameScene != currentScene)
		{
			gameScene.dispose();
			gameScene = null;
		}
		
		update();
	}
	
	public abstract void initialize();
	public abstract Scene createGameScene();
	
	//	game logic
	public void tick()
	{
		// A pending state is applied before the update, so the scene updated this tick is already
		// the new one.
		if (stateChangePending)
		{
			stateChangePending = false;
			applyStateChange();
		}
		
		if (currentScene != null)
		{
			// Updating under the scene's lock keeps the update from running alongside other code
			// that synchronizes on the same scene.
			synchronized(currentScene)
			{
				currentScene.update();
			}
		}
	}
	
	public int getHiScoreSlots()
	{
		return hiScoreSlots;
	}
	
	public Scene createHiScoreScene()
	{
		return new HiScoreScreen(midlet, this, 0x00FFFFFF, "bghiscore");
	}
	
	public Scene createTitleScene()
	{
		return null;
	}
	
	protected MenuScreen createOptionsScene()
	{
		return new MenuScreen(midlet, this, "Options");
	}
	
	public Scene createEmptyScene()
	{
		return null;
	}	
	
	public void removeAllCommands()
	{
		removeCommand(midlet.playCommand);
		removeCommand(midlet.selectCommand);
		removeCommand(midlet.optionsCommand);
		removeCommand(midlet.pauseCommand);
		removeCommand(midlet.resumeCommand);
		removeCommand(midlet.exitCommand);
		removeCommand(midlet.backCommand);
		removeCommand(midlet.menuCommand);
		removeCommand(midlet.resetCommand);				
	}
	
	public void removeCommand(Command c)
	{
		midlet.currentScreen.removeCommand(c);
	}
	
	
	
	//	screen commands specific to each level/scene
	//	level specific commands added and removed using the addCommand and removeCommand convenience functions
	protected void createCommands()
	{	
		//	play
		midlet.playCommand = new Command("Play", Command.OK, 0);		
		
		//	select
		midlet.selectCommand = new Command("Select", Command.OK, 0);
		
		//	pause
		midlet.pauseCommand = new Command("Pause", Command.BACK, 1);
		
		//	resume
		midlet.resumeCommand = new Command("Resume", Command.BACK, 1);
		
		//	options
		midlet.optionsCommand = new Command("Options", Command.OK, 0);
		
		//	exit
		midlet.exitCommand = new Command("Exit", Command.BACK, 1);
		
		//	back on hiscore
		midlet.backCommand = new Command("Back", Command.BACK, 1);
	}	
	
	protected void updateCommands()
	{					
		// Commands are changed only while the game canvas is the current screen.
		if (!(midlet.currentScreen == midlet.canvas))
		return;	
		
		switch (currentState)
		{
			case stateSplash:
			removeAllCommands();
			setCommandListener((CommandListener)midlet);
			break;
			
			case stateTitle:
			removeAllCommands();
			addCommand(midlet.playCommand);
			setCommandListener((CommandListener)midlet);
			break;
			
			case stateMainMenu:
			removeAllCommands();
			addCommand(midlet.selectCommand);
			addCommand(midlet.exitCommand);
			setCommandListener((CommandListener)midlet);
			break;
			
			case stateGame:			
			removeAllCommands();
			// The command shown follows the paused flag, so a game re-entered from options while
			// still paused offers Resume.
			if (paused)
			addCommand(midlet.resumeCommand);
			else
			addCommand(midlet.pauseCommand);
			addCommand(midlet.optionsCommand);			
			setCommandListener((CommandListener)midlet);
			break;
			
			case stateHiScores:
			removeAllCommands();
			addCommand(midlet.resetCommand);
			addCommand(midlet.menuCommand);			
			setCommandListener((CommandListener)midlet);
			break;
		}
	}
	
	public void setCommandListener(CommandListener listener)
	{
		midlet.currentScreen.setCommandListener(listener);
	}

	/*****************************
	 * Key Press Handlers        *
	 *****************************/	
	public void handleKeyPress(int keyCode)
	{
		//	don't give any key presses to an empty scene
		if (currentScene == null)
		return;
	
		//	map the key code to a game action
		//	- numeric keys may be passed through directly
		//	- star and pound toggle sound and vibration
		int key = midlet.canvas.getGameAction(keyCode);
		// With directNumericKeys set, digit keys reach the scene as raw key codes such as
		// Canvas.KEY_NUM5 instead of as a game action.
		if (directNumericKeys && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		key = keyCode;
		
		// Star toggles sound and pound toggles vibration, and the key is still passed to the scene
		// afterwards.
		switch (keyCode)
		{
			case Canvas.KEY_STAR:						
			{				
				midlet.setSoundEnabled(!midlet.soundOn);
                break;
			}
			
			case Canvas.KEY_POUND:
			{				
				midlet.setVibrationEnabled(!midlet.vibrationOn);
                break;
			}
		}

		currentScene.onKeyPressed(key);
	}
	
	/**
	 * Left soft key: the title calls startGame, the main menu selects when canSelect is set, the
	 * game opens options and the high-score screen goes back; it does nothing on the splash.
	 */
	public void handleLeftSoftKey()
	{
		switch (currentState)
		{			
			case GameScreen.stateSplash:
			break;
			
			case GameScreen.stateTitle:
			startGame();		
			break;
			
			case GameScreen.stateMainMenu:
            if (GameScreen.canSelect)
			select();
			break;
			
			case GameScreen.stateGame:
			openOptions();	
			break;
			
			case GameScreen.stateHiScores:
			closeHiScores();
			break;
		}
	}
	
	/**
	 * Right soft key: it exits from the main menu and pauses or resumes in game. On the title and
	 * high-score screens it does the same as the left key.
	 */
	public void handleRightSoftKey()
	{
		switch (currentState)
		{			
			case GameScreen.stateSplash:
			break;
			
			case GameScreen.stateTitle:
			startGame();		
			break;
			
			case GameScreen.stateMainMenu:
			exitApp();
			break;
			
			case GameScreen.stateGame:
			if (paused)
			{
				resumeGame();
			}
			else
			{
				pauseGame();
			}
			break;
			
			case GameScreen.stateHiScores:
			closeHiScores();
			break;
		}
	}
	
	public void handleKeyRelease(int keyCode)
	{
		//	don't give any key presses to an empty scene
		if (currentScene == null)
		return;
		
		//	map the key code to a game action
		//	- numeric keys may be passed through directly
		int key = midlet.canvas.getGameAction(keyCode);
		if (directNumericKeys && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		key = keyCode;

		currentScene.onKeyReleased(key);
	}
	
	public void onRightSoftKeyReleased()
	{
		
	}
	
	public void onLeftSoftKeyReleased()
	{
		
	}	
}
