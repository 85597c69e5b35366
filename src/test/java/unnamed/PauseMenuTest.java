package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest extends GameHarness
{
	static int clock() throws Exception
	{
		// elapsedTime is a private static field, read by reflection.
		return ((Integer) field(GameScreen2.class, "elapsedTime")).intValue();
	}

	// Job 19: the back key (and the pause button) freeze the level behind menu 13; resume runs it on,
	// restart loads the level anew, to map shows the map, quit asks (26) and No returns to the menu
	@Test
	public void pauseMenuResumesRestartsGoesToTheMapAndAsksBeforeQuitting() throws Exception
	{
		playLevel(0);
		int coins = GameScreen2.coins;
		key(1);
		assertNotNull(top(13));
		int t = clock();
		// While menu 13 is open the clock must not move.
		idle(300);
		assertEquals(t, clock());
		tap(child(13, 0));
		assertNull(top(13));
		idle(300);
		assertTrue(clock() > t);
		// The level's first child is the pause button; it reopens menu 13.
		tap(SellBoardTest.level().childAt(0));
		tap(child(13, 3));
		// No on the quit question 26 returns to the pause menu.
		tap(child(26, 1));
		assertNull(top(26));
		assertNotNull(top(13));
		// Coins lowered by 100 before the restart must be back to the level's start after it.
		GameScreen2.coins = coins - 100;
		tap(child(13, 1));
		run(() -> game.current instanceof GameScreen2 && top(6) != null, 30000);
		assertEquals(coins, GameScreen2.coins);
		tap(child(6, 16));
		key(1);
		tap(child(13, 2));
		// To map ends on the map, screen 2.
		run(() -> isCurrent(2), 20000);
	}
}
