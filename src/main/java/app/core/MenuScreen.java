/*
 * In-game options menu built on a list: buildItems adds the entries, activateSelected runs the
 * chosen one, and back resumes the game. targetScene is the scene state recorded when the menu is
 * constructed. resumeGame requests that state again after reapplying the sound and vibration
 * settings, so toggles made here reach the player only on resume.
 */
package app.core;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuScreen extends OptionList
{
	private GameScreen sceneManager;
	private byte targetScene;

	public MenuScreen(final GameMidlet game, 
						final GameScreen sceneManager,
						final String title)
	{
		super(game, title);

		this.sceneManager = sceneManager;
		targetScene = GameScreen.previousState;
	}

	public void resumeGame()
	{
		dismiss();
		game.setSoundEnabled(game.soundOn);
		game.setVibrationEnabled(game.vibrationOn);
		GameScreen.requestState(targetScene);
	}
	
	public void commandAction(Command c, Displayable d) 
	{
		if(c == game.backCommand)
		{
			resumeGame();
		}
		else if((c == game.selectCommand) || (c == List.SELECT_COMMAND) )
		{
			activateSelected();	
		}
		
	}

	public void onBack(){}

	public void buildItems()
	{
		addCommand(game.selectCommand);

		append("Instructions", null);
		append(soundLabel(), null);
		append(vibrationLabel(), null);
		append("Menu", null);	
		append("Exit", null);

		setCommandListener(this);
	}

	

	private String soundLabel()		
	{									
		return "Sound " + (game.soundReady ? (game.soundOn ? "on" : "off") : "Disabled");
	}

	private String vibrationLabel()
	{
		return "Vibration " + (game.vibrationSupported ? (game.vibrationOn ? "on" : "off") : "Disabled");
	}
	
	public void activateSelected()
	{
		final int itemIndex = getSelectedIndex();
		
		// Dispatch looks only at the first character of each label, so the labels from buildItems,
		// soundLabel and vibrationLabel must keep the distinct initials I, S, V, M and E.
		if(getString(itemIndex).charAt(0) == 'I')
		{
			showInstructions();
		}
		else if (getString(itemIndex).charAt(0) == 'S')
		{
			toggleSound(itemIndex);
		}
		else if (getString(itemIndex).charAt(0) == 'V')
		{
			toggleVibration(itemIndex);
		}
		else if(getString(itemIndex).charAt(0) == 'M')
		{
			
			dismiss();
			sceneManager.goToMainMenu();
			
		}
		else if(getString(itemIndex).charAt(0) == 'E')
		{
			sceneManager.exitApp();
		}
	}
	
	public void toggleSound(int currentIndex)
	{
		
			game.soundOn = !game.soundOn;
			
			set(currentIndex, soundLabel(), null);
	}
	
	public void toggleVibration(int currentIndex)
	{
		
		game.vibrationOn = !game.vibrationOn;
		
		set(currentIndex, vibrationLabel(), null);
	}
	
	public void showInstructions()
	{
		String instructions = null;
		final InputStream inst = getClass().getResourceAsStream(game.resourceDir() + "instructions.txt");
		final StringBuffer stringBuffer;
		int respuesta = 0;
		
		try
		{
			stringBuffer = new StringBuffer();
	    	// Each byte becomes one char, so only single-byte text reads correctly. A missing
	    	// resource makes read fail inside the try, and the form is then shown without text.
	    	while ((respuesta = inst.read()) != -1)
	    	{
	    		stringBuffer.append((char)respuesta);
	    	}
	    	
	    	instructions = stringBuffer.toString();
	    	inst.close();
		}
		catch(Exception e)
		{
			System.out.println("No Instructions found");
		}

		final ActionForm instructionForm = new ActionForm(game, "Instructions");
		if (instructions != null)
		{	
			instructionForm.append(instructions);
		}
		
		// Because the form has no action, going back restores this menu together with the action
		// it had.
		instructionForm.showWithoutAction();
	}
}
