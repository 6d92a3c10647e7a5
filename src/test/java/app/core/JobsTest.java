/*
 * Drives each job of the game through the running MIDlet with the Game helper, which starts the
 * headless host once and then steps frames by hand instead of letting the game thread run. Every
 * test shares that one MIDlet and the static scene state in GameScreen and GameMidlet.manager, so
 * each test first moves to a known scene through start, choose or play before asserting. Screens
 * built from commands are driven by handing a command straight to the screen's own listener.
 * Private fields are read through reflection where no accessor is shown.
 */
package app.core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.FullCanvas;

import telledex.Enemy;
import telledex.FightScreen;
import telledex.GameScene;
import telledex.MainMenuScreen;
import telledex.PlayerActor;
import telledex.TitleScreen;

/** One test for each job of the game, run through the MIDlet as the host runs it. */
public class JobsTest
{
	@Test
	public void startShowsSplashThenTitleThenMainMenu() throws Exception
	{
		Game.start();
		// start reuses a MIDlet left running by an earlier test, so the splash state is requested
		// explicitly rather than assumed.
		Game.go(GameScreen.stateSplash);
		assertTrue(GameScreen.currentScene instanceof SplashScreen);
		// The test expects the splash to have handed over to the title within these 41 frames.
		Game.tick(41);
		assertTrue(GameScreen.currentScene instanceof TitleScreen);
		// press holds Fire for one frame, and the extra tick lets the requested state become the
		// current scene.
		Game.press(Canvas.FIRE);
		Game.tick(1);
		assertTrue(GameScreen.currentScene instanceof MainMenuScreen);
	}

	@Test
	public void mainMenuMovesWrapsOpensEachEntryAndIdlesToTitle() throws Exception
	{
		Game.start();
		// With no keys the first entry starts the game, so one UP reaching hi-scores and three
		// DOWNs coming back to the game show that the menu wraps both ways over three entries.
		assertEquals(GameScreen.stateHiScores, Game.choose(Canvas.UP));
		assertEquals(GameScreen.stateGame, Game.choose(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN));
		assertEquals(GameScreen.stateOptions, Game.choose(Canvas.DOWN));
		// Options opens a command screen rather than a scene, so Back goes to its listener and one
		// more frame restores the menu scene.
		MenuScreen options = (MenuScreen) Game.midlet.currentScreen;
		Game.command(options, Game.midlet.backCommand);
		Game.tick(1);
		assertTrue(GameScreen.currentScene instanceof MainMenuScreen);
		Game.go(GameScreen.stateTitle);
		Game.go(GameScreen.stateMainMenu);
		// Left alone, the menu survives 200 frames but gives way to the title within two more.
		Game.tick(200);
		assertEquals(GameScreen.stateMainMenu, Game.state());
		Game.tick(2);
		assertTrue(GameScreen.currentScene instanceof TitleScreen);
	}

	/**
	 * Walks from the newest child backwards and returns the first enemy whose mode and hitState
	 * are both zero, or null if the sprite layer holds none.
	 */
	private static Enemy newestWeapon(FightScreen fight)
	{
		for (int i = fight.spriteManager.childCount() - 1; i >= 0; i--)
		{
			Enemy e = (Enemy) fight.spriteManager.getChild(i);
			if (e.mode == 0 && e.hitState == 0)
				return e;
		}
		return null;
	}

	@Test
	public void playSendsWeaponsAlongPathsScoresStrikesAndTakesDamage() throws Exception
	{
		final FightScreen fight = Game.play();
		assertEquals(1, fight.currentLevel);
		final int path = fight.eventPaths[0];
		// Stops on the frame the first event is due; nothing has spawned yet, so the weapon
		// appears on the next tick.
		Game.until(() -> fight.elapsedTicks == fight.eventStartTicks[0], 50);
		assertEquals(0, fight.spriteManager.childCount());
		Game.tick(1);
		final Enemy weapon = newestWeapon(fight);
		int startX = fight.pathX[path][0], startY = fight.pathY[path][0];
		// After its first frame the weapon's x and y offsets from its path's first point add up to
		// exactly the event's speed.
		assertEquals(fight.eventSpeeds[0], Math.abs(weapon.posX - startX) + Math.abs(weapon.posY - startY));

		// strike toward the weapon when it is close: the strike knocks it away for its value
		Game.until(() -> Math.abs(weapon.posX - 88) + Math.abs(weapon.posY - 104) <= 28, 100);
		// The key is taken from the side the path began on relative to Jacky at (88,104): below
		// gives DOWN, above gives UP, otherwise LEFT or RIGHT by x.
		Game.press(startY > 104 ? Canvas.DOWN : startY < 104 ? Canvas.UP : startX < 88 ? Canvas.LEFT : Canvas.RIGHT);
		assertEquals(1, weapon.hitState);
		// The score equals this one hit's value, so a new game starts from zero.
		assertEquals(weapon.hitValue, GameMidlet.manager.hiScores.score);
		assertEquals(1, fight.hitCounter);

		// the next weapon, left alone, reaches Jacky and takes its damage
		Game.until(() -> fight.elapsedTicks > fight.eventStartTicks[1], 100);
		final Enemy next = newestWeapon(fight);
		int health = fight.player.health;
		// A negative index means the weapon has left the sprite layer, which happens once it
		// reaches Jacky.
		Game.until(() -> fight.spriteManager.indexOfChild(next) < 0, 100);
		assertEquals(health - next.damage, fight.player.health);
		assertEquals(PlayerActor.STATE_DAMAGE, fight.player.state);
	}

	@Test
	public void levelClearsWhenAllWeaponsHaveComeThenNextLoads() throws Exception
	{
		final FightScreen fight = Game.play();
		// The raised health keeps any weapon from ending the game before every event has run.
		fight.player.health = 1000;
		Game.until(() -> fight.levelWon, 1000);
		assertEquals(fight.eventCount - 1, fight.eventIndex);
		assertEquals(0, fight.spriteManager.childCount());
		Game.until(() -> fight.currentLevel == 2, 50);
		assertFalse(fight.levelWon);
		assertEquals(0, fight.eventIndex);
		assertTrue(fight.eventCount > 1);

		// Asking for the level after 9 sets gameOver instead of loading, so level 9 is the last.
		fight.currentLevel = 9;
		fight.nextLevel();
		assertTrue(GameScene.gameOver);
	}

	@Test
	public void hitsRaiseSkillCombosMatchAndFullChiReleases() throws Exception
	{
		final FightScreen fight = Game.play();
		fight.levelTimeLimit = 0;	// no weapons in this test
		// Putting hitCounter at its trigger count raises the skill to 2 within eight frames, and
		// the skill effect ends within forty.
		fight.hitCounter = fight.skillTriggerHits;
		Game.tick(8);
		assertEquals(2, fight.player.skill);
		Game.until(() -> !fight.skillActive, 40);

		// With skill 4, UP and then LEFT once the player is idle again match combo 0 and start an
		// attack.
		fight.player.skill = 4;
		Game.press(Canvas.UP);
		Game.until(() -> fight.player.state == PlayerActor.STATE_IDLE, 5);
		Game.press(Canvas.LEFT);
		assertEquals(0, fight.matchedIndex);
		assertTrue(fight.player.attacking);
		Game.until(() -> fight.matchedIndex < 0 && fight.player.state == PlayerActor.STATE_IDLE, 20);

		// A chi meter of 20 lets Fire match entry 10, which puts eight enemies in state 10 within
		// three frames and then empties the meter.
		fight.chiMeter = 20;
		Game.press(Canvas.FIRE);
		assertEquals(10, fight.matchedIndex);
		Game.tick(3);
		int blasts = 0;
		for (int i = 0; i < fight.spriteManager.childCount(); i++)
			if (((Enemy) fight.spriteManager.getChild(i)).state == 10)
				blasts++;
		assertEquals(8, blasts);
		Game.until(() -> fight.matchedIndex < 0, 10);
		assertEquals(0, fight.chiMeter);
	}

	@Test
	public void noHealthEndsGameAndHighScoreAsksForName() throws Exception
	{
		final FightScreen lost = Game.play();
		lost.player.health = 1;
		// With one health point the first weapon to land ends the game, and the state falls back
		// to the title.
		Game.until(() -> GameScene.gameOver, 200);
		assertEquals(PlayerActor.STATE_LOSE, lost.player.state);
		Game.until(() -> Game.state() == GameScreen.stateTitle, 50);

		final FightScreen won = Game.play();
		HiScoreTable table = GameMidlet.manager.hiScores;
		// addScore lifts the new game's running score above the current top entry, so losing this
		// game asks for a name and the entry lands at position 0.
		int score = table.scores[0] + 10;
		table.addScore(score);
		won.player.health = 1;
		Game.until(() -> Game.state() == GameScreen.stateEnterName, 300);
		HighScoreScreen form = (HighScoreScreen) Game.midlet.currentScreen;
		((TextField) form.get(0)).setString("ACE");
		// saveCommand is private, so it is read from the form by reflection.
		Field save = HighScoreScreen.class.getDeclaredField("saveCommand");
		save.setAccessible(true);
		Game.command(form, (Command) save.get(form));
		Game.tick(1);
		assertEquals(GameScreen.stateHiScores, Game.state());
		assertEquals("ACE", table.names[0]);
		assertEquals(score, table.scores[0]);
	}

	@Test
	public void rightSoftKeyPausesAndResumes() throws Exception
	{
		FightScreen fight = Game.play();
		// The right soft key toggles pause: introTimer holds still over five paused frames, and
		// the frame of the second press moves it on by one.
		Game.key(FullCanvas.KEY_SOFTKEY2);
		int frame = fight.introTimer;
		Game.tick(5);
		assertEquals(frame, fight.introTimer);
		Game.key(FullCanvas.KEY_SOFTKEY2);
		assertEquals(frame + 1, fight.introTimer);
	}

	/**
	 * Marks the entry selected, then gives SELECT_COMMAND to the menu's listener as the phone's
	 * select key would.
	 */
	private static void select(MenuScreen menu, int index) throws Exception
	{
		menu.setSelectedIndex(index, true);
		Game.command(menu, List.SELECT_COMMAND);
	}

	@Test
	public void optionsShowInstructionsToggleAndLeave() throws Exception
	{
		FightScreen fight = Game.play();
		// The left soft key opens the options menu over the fight; entry 0 shows the instructions,
		// and Back returns to that same menu.
		Game.key(FullCanvas.KEY_SOFTKEY1);
		MenuScreen menu = (MenuScreen) Game.midlet.currentScreen;
		select(menu, 0);
		ActionForm text = (ActionForm) Game.midlet.currentScreen;
		assertTrue(((StringItem) text.get(0)).getText().contains("chi"));
		Game.command(text, Game.midlet.backCommand);
		assertSame(menu, Game.midlet.currentScreen);

		boolean sound = Game.midlet.soundOn, vibration = Game.midlet.vibrationOn;
		// Entries 1 and 2 flip sound and vibration, and each label then names the state the next
		// select would switch to.
		select(menu, 1);
		select(menu, 2);
		assertEquals(!sound, Game.midlet.soundOn);
		assertEquals("Sound " + (sound ? "off" : "on"), menu.getString(1));
		assertEquals(!vibration, Game.midlet.vibrationOn);
		assertEquals("Vibration " + (vibration ? "off" : "on"), menu.getString(2));

		Game.command(menu, Game.midlet.backCommand);
		Game.tick(1);
		// Leaving options resumes the same fight object rather than a new one.
		assertSame(fight, GameScreen.currentScene);

		Game.key(FullCanvas.KEY_SOFTKEY1);
		// Entry 3 quits to the main menu.
		select((MenuScreen) Game.midlet.currentScreen, 3);
		Game.tick(1);
		assertTrue(GameScreen.currentScene instanceof MainMenuScreen);

		Game.play();
		Game.key(FullCanvas.KEY_SOFTKEY1);
		// Entry 4 exits the MIDlet: the manager drops its hi-score table, so the next start
		// launches a new MIDlet.
		select((MenuScreen) Game.midlet.currentScreen, 4);
		assertNull(GameMidlet.manager.hiScores);
		assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void highScoresAreKeptInTheRecordStore() throws Exception
	{
		Game.start();
		HiScoreTable table = GameMidlet.manager.hiScores;
		table.score = table.scores[0] + 1;
		assertTrue(table.isHighScore());
		table.insertScore("KEPT");
		HiScoreTable read = new HiScoreTable(5);
		assertArrayEquals(table.scores, read.scores);
		assertArrayEquals(table.names, read.names);
	}

	@Test
	public void starAndPoundToggleSoundAndVibration() throws Exception
	{
		Game.play();
		boolean sound = Game.midlet.soundOn, vibration = Game.midlet.vibrationOn;
		Game.key(Canvas.KEY_STAR);
		Game.key(Canvas.KEY_POUND);
		assertEquals(!sound, Game.midlet.soundOn);
		assertEquals(!vibration, Game.midlet.vibrationOn);

		//	a second effect closes the first one's player; one that can't be made is skipped
		Game.midlet.setSoundEnabled(true);
		Field effect = MidiPlayer.class.getDeclaredField("effectPlayer");
		effect.setAccessible(true);
		// A second queued effect closes the first effect's player, and pendingSound is back at
		// zero once it has been played.
		Game.midlet.queueSound(1);
		Game.midlet.playPendingSound();
		Player first = (Player) effect.get(Game.midlet.audio);
		Game.midlet.queueSound(1);
		Game.midlet.playPendingSound();
		assertEquals(Player.CLOSED, first.getState());
		assertEquals(0, Game.midlet.pendingSound);
	}
}
