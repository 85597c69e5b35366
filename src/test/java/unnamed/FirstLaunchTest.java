package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstLaunchTest extends GameHarness
{
	// Job 2: the language picked on the first launch is saved; the next start skips the list
	@Test
	public void pickedLanguageIsSavedAndTheNextStartSkipsTheList() throws Exception
	{
		clearSaved();
		launch(() -> isCurrent(33));
		key(6);
		run(() -> isCurrent(34), 5000);
		// Cleared in memory, so the second launch must read language 0 back from the store.
		Settings.language = -1;
		launch(() -> isCurrent(33) || isCurrent(34));
		assertTrue(isCurrent(34));
		assertEquals(0, Settings.language);
	}
}
