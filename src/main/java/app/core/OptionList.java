/*
 * Implicit list screen that remembers the screen current when it is shown and fills itself through
 * the buildItems hook. On the back command it restores that saved screen and then runs the onBack
 * hook.
 */
package app.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionList extends List implements CommandListener {
  private Displayable savedDisplay;
  protected GameMidlet game;
  private Runnable onDone;
  
  public OptionList (GameMidlet midlet, String title) {
    super(title, List.IMPLICIT);
    game = midlet;
    addCommand(game.backCommand);
  }
  
  public void onBack() {
    
  }
  
  public void buildItems() {
    
  }
  
  public void commandAction (Command c, Displayable s) {
    if (c == game.backCommand) {
      dismiss();
    }
  }
  
  public void show(Runnable onDone) {
    savedDisplay = game.currentScreen;
    this.onDone = game.screenAction;
    buildItems();
    setCommandListener(this);
    game.setScreen(this, onDone);
    game.showScreen();
  }
  
  public void show() {
    show(null);
  }
  
  public void dismiss() {
    // Rendering is switched off while the saved screen is swapped back in and onBack runs, then
    // turned on again afterwards.
    game.rendering = false;
    game.setScreen(savedDisplay, onDone);
    game.showScreen();
    onBack();
    game.rendering = true;
  }
}
