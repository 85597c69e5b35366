package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SoundPromptTest extends GameHarness
{
	// Job 3: Yes turns the music on, No turns it off; the menu follows and the choice survives a restart
	@Test
	public void yesAndNoSetTheMusicAndTheChoiceIsSaved() throws Exception
	{
		clearSaved();
		launchToMenu();
		launch(() -> isCurrent(34));
		tap(child(34, 0));
		run(() -> game.current instanceof SettingsScreen, 5000);
		assertTrue(Settings.music);
		assertEquals(100, ScreenManager.volumes[0]);
		// Changed in memory only, so the relaunch's assertion passes only if the saved choice is
		// read back.
		Settings.music = false;
		launch(() -> isCurrent(34));
		assertTrue(Settings.music);
		tap(child(34, 1));
		run(() -> game.current instanceof SettingsScreen, 5000);
		assertFalse(Settings.music);
		assertEquals(0, ScreenManager.volumes[0]);
		// The same check for a saved off.
		Settings.music = true;
		launch(() -> isCurrent(34));
		assertFalse(Settings.music);
	}
}
