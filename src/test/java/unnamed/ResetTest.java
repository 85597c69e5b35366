/*
 * Checks the reset confirm, overlay 25 opened from overlay 10. No (child 1) keeps the progress set
 * by play() and the saved game. Yes (child 0) returns money, score, map progress, achievements,
 * upgrades, newGame and the info popups to their defaults and drops the saved game, and a relaunch
 * keeps these defaults.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResetTest extends GameHarness
{
	// Job 7: No keeps the progress; Yes puts every part of it back to the defaults, also after a restart
	@Test
	public void resetYesClearsTheProgressAndNoKeepsIt() throws Exception
	{
		clearSaved();
		launchToMenu();
		play();
		// A one-byte saved game gives Yes a record to drop.
		new Settings(null).setSavedGame(new byte[] { 7 });
		key(3);
		key(6);
		tap(child(10, 2));
		tap(child(25, 1));
		assertEquals(500, Settings.money);
		assertTrue(Settings.menuProgress[3]);
		assertTrue(new Settings(null).getSavedGame() != null);
		tap(child(10, 2));
		tap(child(25, 0));
		tap(child(10, 0));
		// Setting progress again in memory before the relaunch means the asserted defaults must
		// come from the saved record, not from memory.
		play();
		launchToMenu();
		assertEquals(0, Settings.money);
		assertEquals(0, Settings.score);
		assertEquals(1, Settings.mapProgress[0]);
		assertEquals(-1, Settings.mapProgress[1]);
		assertFalse(Settings.menuProgress[3]);
		assertEquals(1, Settings.upgradeLevels[2][0]);
		assertTrue(Settings.newGame);
		assertFalse("info popups show again", Settings.shownNodes[24]);
		assertNull(new Settings(null).getSavedGame());
	}

	private static void play()
	{
		Settings.money = 500;
		Settings.score = 900;
		Settings.mapProgress[1] = 2;
		Settings.menuProgress[3] = true;
		Settings.upgradeLevels[2][0] = 3;
		Settings.newGame = false;
		Settings.shownNodes[24] = true;
	}
}
