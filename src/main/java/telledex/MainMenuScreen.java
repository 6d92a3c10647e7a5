/*
 * Main menu scene with three entries: play, options and high scores. The arrow keys cycle the
 * selection with wraparound, and fire or 5 switches to a loading view whose paint requests the
 * chosen entry's state. A countdown, shortened by every key, returns to the title when it runs
 * out. A cursor sprite slides down ten pixels after start.
 */
package telledex;

import app.core.GameMidlet;
import app.core.GameScreen;
import app.core.Scene;
import app.core.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends Scene {
  private GameMidlet game;
  private GameScreen manager;
  private int selection;
  private int state;
  private int frameCounter;
  private int offset;
  private Sprite titleImage;
  private Sprite menuImage;
  private Sprite cursorImage;

  public MainMenuScreen(GameMidlet game, GameScreen manager) {
    super(game);
    this.game = game;
    this.manager = manager;
  }

  public void onSelect() {
    switch (this.selection) {
    case 0:
      GameScreen.requestState(GameScreen.stateGame);
      break;
    case 1:
      GameScreen.requestState(GameScreen.stateOptions);
      break;
    case 2:
      GameScreen.requestState(GameScreen.stateHiScores);
    }
  }

  public void dispose() {
    this.titleImage = null;
    this.menuImage = null;
    this.cursorImage = null;
  }

  public void start() {
    this.titleImage = new Sprite("title");
    this.menuImage = new Sprite("text_menu", 3, 1);
    this.cursorImage = new Sprite("sweat");

    // The idle timeout is twenty seconds' worth of frames; with framesPerSecond at 10 that is 200
    // updates.
    this.frameCounter = (GameScreen.framesPerSecond * 20);
    this.selection = 0;
    this.state = 0;
    this.offset = 0;
  }

  public void onKeyPressed(int key) {
    switch (key) {
    // Up and right step back, left and down step forward, and both wrap within 0..2, so pressing
    // up at 0 selects 2.
    case Canvas.UP:
    case Canvas.RIGHT:
      this.selection -= 1;
      if (this.selection < 0) {
        this.selection = 2;
      }
      break;
    case Canvas.LEFT:
    case Canvas.DOWN:
      this.selection += 1;
      if (this.selection > 2) {
        this.selection = 0;
      }
      break;
    case Canvas.FIRE:
    case Canvas.KEY_NUM5:
      this.state = 1;
    }
    // Any key, even one with no mapping here, shortens the idle timeout to ten seconds of frames.
    this.frameCounter = (GameScreen.framesPerSecond * 10);
  }

  public void paint(Graphics g) {
    if (this.state == 0) {
      this.titleImage.draw(g, 0, 0);
      this.cursorImage.draw(g, this.game.screenWidth / 2 + 15, this.game.screenHeight / 2 - 30 + this.offset);
      // The menu label is drawn only when the counter mod 5 is 3 or 4, so it blinks, visible on
      // two frames of every five.
      if (this.frameCounter % 5 > 2) {
        this.menuImage.drawFrame(g, (this.game.screenWidth - this.menuImage.frameWidth) / 2, this.game.screenHeight - this.menuImage.frameHeight - 20, this.selection);
      }
    }
    else {
      Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
      g.setFont(f);

      g.setColor(0);
      g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);

      g.setColor(0xffffff);
      g.drawString("Loading...", this.game.screenWidth - f.stringWidth("Loading..."), this.game.screenHeight - f.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

      // The state request is made from paint, in the same pass that draws the loading text, and it
      // repeats on every repaint while state stays 1.
      onSelect();
    }
  }

  public void update() {
    this.frameCounter -= 1;
    if (this.frameCounter < 0) {
      GameScreen.requestState(GameScreen.stateTitle);
    }
    // The offset climbs by one per frame and holds at 10, moving the cursor from 30 to 20 pixels
    // above the screen centre.
    this.offset += 1;
    if (this.offset > 10)
      this.offset = 10;
  }
}
