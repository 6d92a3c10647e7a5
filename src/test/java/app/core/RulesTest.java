/*
 * Checks the rules the game's jobs rest on, each case standing apart from the scene flow: where a
 * score enters the high-score table, fixed-point division and square roots, the child limit and
 * removal in the scene graph, and the level data that loadLevel parses. Tests that need a running
 * MIDlet or record store call Game.start or Game.play first.
 */
package app.core;

import static org.junit.Assert.*;

import org.junit.Test;

import telledex.Enemy;
import telledex.FightScreen;
import telledex.GameScene;

/** The rules the jobs rest on: the high-score order, fixed-point maths, the scene graph, level data. */
public class RulesTest
{
	@Test
	public void hiScoreInsertShiftsLowerScoresDownAndRefusesZeroOrLowest() throws Exception
	{
		Game.start();
		HiScoreTable table = new HiScoreTable(5);
		// The table is overwritten by hand so that the insert position can be traced: 350 falls
		// below 400, giving position 2.
		table.scores = new int[] {500, 400, 300, 200, 100};
		table.names = new String[] {"A", "B", "C", "D", "E"};
		table.score = 350;
		assertTrue(table.isHighScore());
		assertEquals(2, table.position);
		table.insertScore("M");
		// Inserting shifts 300 and 200 down one place and drops 100 off the end.
		assertArrayEquals(new int[] {500, 400, 350, 300, 200}, table.scores);
		assertArrayEquals(new String[] {"A", "B", "M", "C", "D"}, table.names);

		table.score = 0;
		assertFalse(table.isHighScore());
		// After the insert the lowest entry is 200, so 150 is refused as well.
		table.score = 150;
		assertFalse(table.isHighScore());
	}

	@Test
	public void fixedPointDivideAndSqrt()
	{
		int one = FixedPoint.one;
		assertEquals(one / 4, FixedPoint.divide(FixedPoint.toFixed(1), FixedPoint.toFixed(4)));
		assertEquals(-2 * one, FixedPoint.divide(FixedPoint.toFixed(-6), FixedPoint.toFixed(3)));
		// Dividing by zero yields maxValue instead of throwing.
		assertEquals(FixedPoint.maxValue, FixedPoint.divide(one, 0));
		assertEquals(0, FixedPoint.divide(0, one));
		assertEquals(124, FixedPoint.sqrt(124 * 124), 1);
		// sqrt works on whole numbers within one, e.g. 60*60 + 80*80 = 10000 gives 100.
		assertEquals(100, FixedPoint.sqrt(60 * 60 + 80 * 80), 1);
	}

	@Test
	public void sceneNodeKeepsItsChildLimitAndDropsDeadChildren() throws Exception
	{
		// A node built with limit 2 takes two children; the third addChild returns null and leaves
		// the count at 2.
		WaitScreen layer = new WaitScreen(2);
		assertNotNull(layer.addChild(new WaitScreen(0)));
		assertNotNull(layer.addChild(new WaitScreen(0)));
		assertNull(layer.addChild(new WaitScreen(0)));
		assertEquals(2, layer.childCount());

		FightScreen fight = Game.play();
		fight.spriteManager.removeAllChildren();
		fight.spawnEffect(88, 88, 1, 0, 0, 0, -10);	// a strike lives three frames
		Enemy strike = (Enemy) fight.spriteManager.getChild(0);
		fight.spriteManager.update();
		fight.spriteManager.update();
		assertEquals(1, fight.spriteManager.childCount());
		fight.spriteManager.update();
		assertEquals(0, fight.spriteManager.childCount());
		// Removing the expired strike also clears its sprite reference.
		assertNull(strike.sprite);
	}

	@Test
	public void loadLevelParsesPathsAndEvents() throws Exception
	{
		Game.start();
		// The highest weapon type that each level's events may name, for levels 1 to 9.
		int[] lastType = {5, 9, 1, 12, 12, 12, 17, 17, 17};
		for (int level = 1; level <= 9; level++)
		{
			FightScreen f = new FightScreen(Game.midlet, (GameScene) GameMidlet.manager);
			f.currentLevel = level;
			f.loadLevel();
			if (level == 1)
			{
				// 0(88,-20|88,104|) ... and 290|(4|10:1:1)...
				assertArrayEquals(new int[] {88, 88}, f.pathX[0]);
				assertArrayEquals(new int[] {-20, 104}, f.pathY[0]);
				assertEquals(290, f.levelTimeLimit);
				assertArrayEquals(new int[] {4, 10, 1, 1},
					new int[] {f.eventSpeeds[0], f.eventStartTicks[0], f.eventWeapons[0], f.eventPaths[0]});
			}
			for (int p = 0; p < f.pathCount; p++)
			{
				// every path ends at Jacky
				int end = f.pathLengths[p] - 1;
				assertEquals(88, f.pathX[p][end]);
				assertEquals(104, f.pathY[p][end]);
			}
			// Ordering and bounds are checked for every event but the last.
			for (int e = 0; e < f.eventCount - 1; e++)
			{
				assertTrue(f.eventWeapons[e] <= lastType[level - 1]);
				assertTrue(f.eventPaths[e] < f.pathCount);
				assertTrue(f.eventStartTicks[e] < f.levelTimeLimit);
				assertTrue(e == 0 || f.eventStartTicks[e] >= f.eventStartTicks[e - 1]);
			}
		}
	}
}
