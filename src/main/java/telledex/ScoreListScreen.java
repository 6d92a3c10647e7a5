/*
 * High-score scene that paints its own score table: an orange background, then the third frame of
 * the menu-text sheet as the heading, then one numbered row per slot with the name and a
 * right-aligned score. start loads the heading and sets the row layout after the base start runs,
 * and dispose releases the heading.
 */
package telledex;

import app.core.GameMidlet;
import app.core.GameScreen;
import app.core.HiScoreScreen;
import app.core.Sprite;

import javax.microedition.lcdui.Graphics;

public class ScoreListScreen extends HiScoreScreen {
  private Sprite titleImage;

  public ScoreListScreen(GameMidlet midlet, GameScreen parent, int color, String image) {
    super(midlet, parent, color, image);
  }

  public void dispose() {
    super.dispose();
    this.titleImage = null;
  }

  protected void drawScores(Graphics g) {
    g.setColor(0xef9c00);
    g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
    this.titleImage.drawFrame(g, (this.midlet.screenWidth - this.titleImage.frameWidth) / 2, 10, 2);
    for (int i = 0; i < this.rowCount; i++) {
      g.setColor(this.color);
      g.setFont(this.font);
      g.drawString((i + 1) + ".", 20, this.startY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
      // A slot whose score is not above zero shows only its number, and a stored empty name is
      // drawn as an ellipsis.
      if (this.parentScreen.hiScores.scores[i] > 0) {
        if (this.parentScreen.hiScores.names[i].compareTo("") == 0) {
          g.drawString("...", 35, this.startY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawString(this.parentScreen.hiScores.names[i], 35, this.startY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
        }

        g.drawString("" + this.parentScreen.hiScores.scores[i], this.midlet.screenWidth - 20, this.startY + i * this.rowHeight, Graphics.TOP | Graphics.RIGHT);
      }
    }
  }

  public void start() {
    super.start();
    // Row i is drawn at y = 40 + 20 * i, so row i = 4 sits at y 120.
    this.startY = 40;
    this.rowHeight = 20;
    this.titleImage = new Sprite("text_menu", 3, 1);
  }
}
