package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FinishLevelTest extends GameHarness
{
	// Job 21: the last egg of level 0 is collected; the results show, OK adds the rewards and saves them,
	// the node gets its medal, the saved game is dropped and the new achievement is announced
	@Test
	public void reachingAllGoalsPaysSavesAndAnnounces() throws Exception
	{
		GameScreen2 level = playLevel(0);
		((Settings) field(game, "session")).setSavedGame(new byte[] { 0 });
		// Nine of ten collected, so the next product finishes the goal.
		GameScreen2.addCounter(1, 9); // nine of the ten eggs already collected
		tap(400, 300);
		PlayLevelTest.collectProduct(level, 0);
		run(() -> top(7) != null, 10000);
		int coins = GameScreen2.coins;
		idle(3000);
		// While the results show, coins flow from the level's count into the total score.
		assertTrue("coins count into the total", GameScreen2.coins < coins && Settings.score == coins - GameScreen2.coins);

		tap(child(7, 20));
		assertEquals(300, Settings.money); // the gold score of 7/0
		assertEquals(coins, Settings.score);
		assertNull("saved game dropped", ((Settings) field(game, "session")).getSavedGame());
		assertNotNull("new achievement note", top(18));
		tap(child(18, 32));
		run(() -> isCurrent(2), 20000);

		// Cleared in memory, so the values checked after the relaunch must come from the store.
		Settings.money = Settings.score = 0;
		Settings.mapProgress[0] = 1;
		launchToMenu();
		assertEquals(300, Settings.money);
		assertEquals(coins, Settings.score);
		assertEquals("gold medal", 4, Settings.mapProgress[0]);
		assertEquals("next node shown, locked until its upgrades are bought", 0, Settings.mapProgress[1]);
		assertNull(((Settings) field(game, "session")).getSavedGame());
	}
}
