package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameHarness
{
	// Job 10: No stays in the menu; Yes saves the settings and lets the MIDlet end
	@Test
	public void noStaysAndYesSavesAndLeaves() throws Exception
	{
		clearSaved();
		launchToMenu();
		key(1);
		tap(child(24, 1));
		assertNull(top(24));
		assertTrue(game.current instanceof SettingsScreen);
		assertFalse(game.canLeave());
		// Set after No, so only the save made by Yes can carry 77 into the next launch.
		Settings.score = 77;
		key(1);
		tap(child(24, 0));
		assertTrue(game.canLeave());
		// Cleared in memory, so 77 after the relaunch must come from the store.
		Settings.score = 0;
		launchToMenu();
		assertEquals(77, Settings.score);
	}
}
