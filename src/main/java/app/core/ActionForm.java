package app.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * An action form is similar to a form but it restores the 
 * previous screen and its action when going back.
 * @see Form
 */
public class ActionForm extends Form implements CommandListener {
	
	protected GameMidlet game;
	private Displayable returnScreen;
	private Runnable action;
	public ActionForm(final GameMidlet game, final String title)
	{
		super(title);
		this.game = game;
		addCommand(game.backCommand);
		
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c == game.backCommand)
		{
			goBack();	
		}
	}
	
	public void onGoBack(){}
	
	public void onShow(){}
	
	public void show(Runnable runner)
	{
		// Capture the screen and action being replaced before setScreen overwrites them, so goBack
		// can restore both.
		returnScreen = game.currentScreen;
		action = game.screenAction;
		onShow();
		setCommandListener(this);
		game.setScreen(this, runner);
		game.showScreen();
	}
	
	public void showWithoutAction()
	{
		 show(null);
	}
	
	public void goBack()
	{
		// Rendering is off during the swap so the game loop neither ticks nor repaints between
		// screens.
		game.rendering = false;
		game.setScreen(returnScreen, action);
		game.showScreen();
		onGoBack();
		game.rendering = true;
  	}
		
			
		
	
	
}
