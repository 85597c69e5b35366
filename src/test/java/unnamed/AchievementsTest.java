package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class AchievementsTest extends GameHarness
{
	// Job 9: a new achievement pops up on entry; the cursor moves and opens a detail; back returns
	@Test
	public void newOnePopsUpCursorOpensADetailAndBackReturns() throws Exception
	{
		clearSaved();
		launchToMenu();
		// Queuing level 4 marks achievement 4 new, so the panel pops it up on entry.
		LevelMenu.queueLevel(4);
		assertTrue(Settings.menuProgress[4]);
		key(2);
		key(2);
		key(6);
		LevelMenu panel = (LevelMenu) game.current;
		assertTrue(top(18) != null);
		assertEquals(4, panel.cursor.frame);
		tap(child(18, 0));
		assertNull(top(18));

		panel.keyPressed(3);
		// Waits for the scroll to reach 510 before the fire key, so it lands on achievement 8.
		run(() -> panel.scrollX >= 510, 5000);
		panel.fireKey(3);
		key(6);
		assertTrue(top(18) != null);
		assertEquals(8, panel.cursor.frame);
		key(6);
		assertNull(top(18));
		key(1);
		assertTrue(game.current instanceof SettingsScreen);
	}
}
