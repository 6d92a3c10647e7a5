package app.core;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuScreen extends OptionList
{
	private GameScreen sceneManager;
	private byte targetScene;
	private static GameMidlet game2;

	public MenuScreen(final GameMidlet game, 
						final GameScreen sceneManager,
						final String title)
	{
		super(game, title);

		game2 = game;
		this.sceneManager = sceneManager;
		targetScene = GameScreen.previousState;
	}

	public void resumeGame()
	{
		dismiss();
		game2.setSoundEnabled(game2.soundOn);
		game2.setVibrationEnabled(game2.vibrationOn);
		GameScreen.requestState(targetScene);
	}
	
	public void commandAction(Command c, Displayable d) 
	{
		if(c == game2.backCommand)
		{
			resumeGame();
		}
		else if((c == game2.selectCommand) || (c == List.SELECT_COMMAND) )
		{
			activateSelected();	
		}
		
	}

	public void onBack(){}

	public void buildItems()
	{
		addCommand(game2.selectCommand);

		append("Instructions", null);
		append(soundLabel(), null);
		append(vibrationLabel(), null);
		append("Menu", null);	
		append("Exit", null);

		setCommandListener(this);
	}

	

	private String soundLabel()		
	{									
		return "Sound " + (game2.soundReady ? (game2.soundOn ? "on" : "off") : "Disabled");
	}

	private String vibrationLabel()
	{
		return "Vibration " + (game2.vibrationSupported ? (game2.vibrationOn ? "on" : "off") : "Disabled");
	}
	
	public void activateSelected()
	{
		final int itemIndex = getSelectedIndex();
		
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
		
			game2.soundOn = !game2.soundOn;
			
			set(currentIndex, soundLabel(), null);
	}
	
	public void toggleVibration(int currentIndex)
	{
		
		game2.vibrationOn = !game2.vibrationOn;
		
		set(currentIndex, vibrationLabel(), null);
	}
	
	public void showInstructions()
	{
		String instructions = null;
		final InputStream inst = getClass().getResourceAsStream(game2.resourceDir() + "instructions.txt");
		final StringBuffer stringBuffer;
		int respuesta = 0;
		
		try
		{
			stringBuffer = new StringBuffer();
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

		final ActionForm instructionForm = new ActionForm(game2, "Instructions");
		if (instructions != null)
		{	
			instructionForm.append(instructions);
		}
		
		Runnable temp = null;
		instructionForm.showWithoutAction();
	}
}
