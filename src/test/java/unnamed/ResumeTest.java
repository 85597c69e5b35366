package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResumeTest extends GameHarness
{
	// Job 12: with a saved game the map asks; No drops the prompt, Yes (after a restart) restores the level as it was left
	@Test
	public void mapOffersTheSavedGameAndYesRestoresItAsItWasLeft() throws Exception
	{
		MapTest.openMap(new int[] { 2, 1 });
		// The first tap selects node 1, the second starts it.
		tap(mapNode(1));
		tap(mapNode(1));
		run(() -> game.current instanceof GameScreen2, 30000);
		key(6);
		idle(1500);
		byte[] saved = quitAndSave();
		assertEquals(1, saved[0]);
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		// No drops the prompt and keeps the map.
		tap(child(27, 1));
		assertNull(top(27));
		assertTrue(isCurrent(2));
		// The snapshot survives No and the relaunch.
		launchToMenu();
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		tap(child(27, 0));
		run(() -> game.current instanceof GameScreen2, 30000);
		// The restored level saves the same bytes that were stored.
		assertArrayEquals(saved, ((GameScreen2) game.current).saveState());
	}
}
