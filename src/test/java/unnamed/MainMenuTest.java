/*
 * Drives the main menu through the harness, watching the middle entry (child 2) whose textKey
 * walks through CommandHandler.textKeys. Key 3, a left drag and a tap on the right step it
 * forward; key 2, a right drag and a tap on the left step it back, wrapping at both ends. Then
 * each entry is activated in turn and the overlay or screen it opens is checked and closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends GameHarness
{
	// Job 4: keys, swipes and the arrows cycle the entries; each entry opens its screen
	@Test
	public void everyEntryIsReachableAndOpensItsScreen() throws Exception
	{
		clearSaved();
		launchToMenu();
		MenuItem entry = (MenuItem) game.current.childAt(2);
		int[] keys = CommandHandler.textKeys;
		int x = entry.x + entry.width / 2, y = entry.y + entry.height / 2;
		// Starting at keys[0], i presses of key 3 show keys[i % length], so a full cycle lands
		// back on keys[0].
		for (int i = 1; i <= keys.length; i++)
		{
			key(3);
			assertEquals(keys[i % keys.length], entry.textKey);
		}
		// Key 2 from keys[0] wraps back to the last entry.
		key(2);
		assertEquals(keys[keys.length - 1], entry.textKey);
		drag(x, y, x - 100, y);
		assertEquals(keys[0], entry.textKey);
		drag(x, y, x + 100, y);
		assertEquals(keys[keys.length - 1], entry.textKey);
		tap(700, y);
		assertEquals(keys[0], entry.textKey);
		tap(100, y);
		assertEquals(keys[keys.length - 1], entry.textKey);

		// From the last entry this wraps to keys[0], so the loop's first forward tap reaches
		// keys[1].
		tap(700, y);
		// Indexed by i - 1: entries 1, 2 and 5 open overlays 10, 11 and 24; the -1 entries replace
		// the screen instead.
		int[] overlays = { 10, 11, -1, -1, 24 };
		for (int i = 1; i < keys.length; i++)
		{
			tap(700, y);
			// Even entries are activated by key 6, odd ones by a tap on the entry's centre.
			if (i % 2 == 0) key(6); else tap(x, y);
			if (overlays[i - 1] > 0)
			{
				assertTrue(top(overlays[i - 1]) != null);
				// Overlay 24 is closed through its child 1, the others through child 0.
				tap(child(overlays[i - 1], overlays[i - 1] == 24 ? 1 : 0));
				assertEquals(null, game.current.parent);
			}
			else
			{
				// Entry 3 opens UpgradeScreen, entry 4 opens LevelMenu.
				assertEquals(i == 3 ? UpgradeScreen.class : LevelMenu.class, game.current.getClass());
				key(1);
				assertTrue(game.current instanceof SettingsScreen);
			}
		}
		// After the loop the entry sits at the last key; this tap wraps it to keys[0], which opens
		// the map.
		tap(700, y);
		tap(x, y);
		run(() -> game.current instanceof MapScreen, 20000);
	}
}
