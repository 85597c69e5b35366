/*
 * Checks two options in overlay 11: the music toggle, which must play at full volume and survive a
 * relaunch, and the language list, whose choice must set language 0, put the name into string 284
 * and stop a later launch from stopping at screen 33.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends GameHarness
{
	// Job 5: the music toggle and the language list take effect and are saved
	@Test
	public void musicToggleAndLanguageChoiceAreSaved() throws Exception
	{
		clearSaved();
		launchToMenu();
		// Two steps of key 3 and key 6 open overlay 11 from the main menu.
		key(3);
		key(3);
		key(6);
		key(3);
		assertTrue(Settings.music);
		tap(child(11, 0));
		assertEquals(null, top(11));
		assertEquals(100, ScreenManager.volumes[0]);
		Settings.music = false;
		// Music is cleared only in memory, so the relaunch must read it back as true from the
		// save.
		launch(() -> isCurrent(34));
		assertTrue(Settings.music);

		Settings.language = -1;
		new Settings(null).save();
		new Settings(null).applySelection("ANNA");
		tap(child(34, 0));
		run(() -> game.current instanceof SettingsScreen, 5000);
		key(3);
		key(3);
		key(6);
		tap(child(11, 1));
		tap(child(12, 16));
		assertEquals(null, top(12));
		assertEquals(0, Settings.language);
		assertTrue(GameScreen.getString(284).indexOf("ANNA") > 0);
		launch(() -> isCurrent(33) || isCurrent(34));
		// With a language saved, the launch must reach 34 instead of stopping at 33.
		assertTrue(isCurrent(34));
	}
}
