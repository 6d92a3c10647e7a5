/*
 * Title scene that shows a full-screen image and restarts the music with the title track. It moves
 * to the main menu on any key or after ten seconds' worth of frames.
 */
package telledex;

import app.core.GameMidlet;
import app.core.GameScreen;
import app.core.Scene;
import app.core.Sprite;

import javax.microedition.lcdui.Graphics;

public class TitleScreen extends Scene {
  public GameMidlet midlet;
  public GameScreen manager;
  private Sprite titleImage;
  private int timer;

  public TitleScreen(GameMidlet midlet) {
    super(midlet);
    this.midlet = midlet;
  }

  public void dispose() {
    this.titleImage = null;
  }

  public void start() {
    this.titleImage = new Sprite("title");
    this.timer = GameScreen.framesPerSecond * 10;
    this.midlet.stopMusic();
    this.midlet.loadMusic("title");
    this.midlet.startMusic(false);
  }

  public void onKeyPressed(int key) {
    GameScreen.requestState(GameScreen.stateMainMenu);
  }

  public void paint(Graphics g) {
    this.titleImage.draw(g, 0, 0);
  }

  public void update() {
    this.timer--;
    // Once the timer goes negative, the menu request repeats on every update until the scene
    // changes.
    if (this.timer < 0)
      GameScreen.requestState(GameScreen.stateMainMenu);
  }
}
