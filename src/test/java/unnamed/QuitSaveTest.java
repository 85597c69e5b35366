package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class QuitSaveTest extends GameHarness
{
	// Job 20: pause -> quit -> Yes saves the level's snapshot and shows the menu; after a restart of the game
	// the record is still there and the map offers to resume it
	@Test
	public void quitWithYesSavesTheLevelAndARestartFindsIt() throws Exception
	{
		SellBoardTest.openLevel(1);
		idle(1000);
		byte[] saved = quitAndSave();
		// The snapshot's first byte holds the level, 1 here.
		assertEquals(1, saved[0]);
		// Only the copy in memory goes; the relaunch must read the snapshot from the record.
		Settings.clearSavedGame();
		launchToMenu();
		assertArrayEquals(saved, new Settings(null).getSavedGame());
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		// The map shows the resume prompt 27.
		assertNotNull(top(27));
	}

	// Goods bought in the shop that are still dropping when the level is saved come back landed,
	// with the coins and the goals' counters as saved, and the restored level runs and draws
	@Test
	public void goodsStillDroppingAreSavedSoTheRestoredLevelRuns() throws Exception
	{
		SellBoardTest.openLevel(1);
		Vector units = (Vector) field(SellBoardTest.level(), "enemies");
		// Just inside speed slot 9: 10 px right of and 10 px above its layout point.
		tap(CommandHandler.slotLayout[9][0] + 10, CommandHandler.slotLayout[9][1] - 10);
		tap(((BattleScreen) top(5)).lanes[0].childAt(1));
		tap(child(5, 0));
		// At least five units, so some are still dropping when the level is saved.
		run(() -> units.size() >= 5, 25000);
		int coins = GameScreen2.coins;
		int[] counters = ((int[]) field(GameScreen2.class, "counters")).clone();
		quitAndSave();
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		// Yes on the prompt restores the level.
		tap(child(27, 0));
		run(() -> game.current instanceof GameScreen2, 30000);
		assertEquals(coins, GameScreen2.coins);
		assertArrayEquals(counters, (int[]) field(GameScreen2.class, "counters"));
		Vector restored = (Vector) field(SellBoardTest.level(), "enemies");
		assertEquals(0, ((Sprite) restored.elementAt(0)).state);
		// Half a second of play must run and draw the restored level.
		idle(500);
	}
}
