/*
 * Form that records a player's name after a high score. When shown, it adds the optional preset
 * text and a six-character name field, then swaps the back command for Save. On Save, it passes
 * the typed name to the manager's score table, requests the high-score state and returns to the
 * previous screen.
 */
package app.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class HighScoreScreen extends ActionForm {
	private GameScreen manager;
	private TextField nameField;
	private String defaultName;
	private Command saveCommand;

	public HighScoreScreen(GameMidlet midlet, GameScreen manager, String name) {
		super(midlet, "High score");
		this.manager = manager;
		this.defaultName = name;
	}

	public HighScoreScreen(GameMidlet midlet, GameScreen manager) {
		super(midlet, "High score");
		this.manager = manager;
		this.defaultName = null;
	}

	public void onGoBack() {
	}

	public void commandAction(Command c, Displayable s) {
		if (c == saveCommand) {
			submitName();
			GameScreen.requestState(GameScreen.stateHiScores);
			goBack();
		}
	}

	public void onShow() {
		if (defaultName != null) {
			// The preset text is appended first, so it appears above the name field.
			append(defaultName);
		}
		nameField = new TextField("Enter your name:", "", 6, TextField.ANY);
		append(nameField);

		removeCommand(game.backCommand);
		saveCommand = new Command("Save", Command.OK, 0);
		addCommand(saveCommand);
	}

	private void submitName() {
		manager.hiScores.insertScore(nameField.getString());
	}
}
