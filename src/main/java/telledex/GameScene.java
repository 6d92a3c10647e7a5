/*
 * Scene factory that the base manager calls to build the scene for each state. The empty scene is
 * the main menu, and the initialize and update hooks do nothing.
 */
package telledex;

import app.core.GameMidlet;
import app.core.GameScreen;
import app.core.Scene;

public class GameScene extends GameScreen {
	private GameMidlet game;

	public GameScene(GameMidlet midlet, int fps, int slots) {
		super(midlet, fps, slots);
		game = midlet;
	}

	public void initialize() {

	}

	public Scene createTitleScene() {
		return new TitleScreen(game);
	}

	public Scene createGameScene() {
		return new FightScreen(game, this);
	}

	public Scene createEmptyScene() {
		return new MainMenuScreen(game, this);
	}

	public Scene createHiScoreScene() {
		return new ScoreListScreen(game, this, 0xffffff, "");
	}

	public void update() {
	}
}
