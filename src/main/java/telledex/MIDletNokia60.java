/*
 * Entry MIDlet that passes fixed display settings to the base game loop and supplies its parts:
 * the generic canvas, a MIDI player, the GameScene factory with a frame rate of 10 and 5 slots,
 * and the main-menu scene.
 */
package telledex;

import app.core.GameCanvas;
import app.core.GameLoopMidlet;
import app.core.GameMidlet;
import app.core.GameScreen;
import app.core.MidiPlayer;
import app.core.ResourceLoader;
import app.core.Scene;

import javax.microedition.lcdui.Canvas;

public class MIDletNokia60 extends GameLoopMidlet {
  public MIDletNokia60() {
    super(176, 208, "gif");
  }

  public Canvas createCanvas() {
    return new GameCanvas(this);
  }

  public ResourceLoader createAudio() {
    return new MidiPlayer(this, 5);
  }

  public GameScreen createSceneManager() {
    return new GameScene(this, 10, 5);
  }

  public Scene createMainMenuScene() {
    return new MainMenuScreen(this, GameMidlet.manager);
  }
}
