package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SystemPauseTest extends GameHarness
{
	// Job 23: hideNotify's setPaused(true) puts the shade (14) over the screen and freezes it; a tap takes it away,
	// on the menu the menu is back, in a level the level stays frozen behind the pause menu
	@Test
	public void hiddenGameFreezesBehindTheShadeAndATapResumesIt() throws Exception
	{
		playLevel(0);
		key(1);
		tap(child(13, 2));
		run(() -> isCurrent(2), 20000);
		game.setPaused(true);
		assertTrue(isCurrent(14));
		tap(400, 240);
		assertTrue(isCurrent(2));
		tap(mapNode(0));
		// One tap may only select node 0 rather than open it; the second tap is made only while
		// the map is still current.
		if (isCurrent(2)) tap(mapNode(0));
		run(() -> game.current instanceof GameScreen2 && top(6) != null, 30000);
		tap(child(6, 16));
		game.setPaused(true);
		assertTrue(isCurrent(14));
		// The clock must not move while the shade is up.
		int t = PauseMenuTest.clock();
		idle(300);
		assertEquals(t, PauseMenuTest.clock());
		tap(400, 240);
		assertNull(top(14));
		assertTrue(isCurrent(13));
		// It stays frozen behind the pause menu after the shade goes.
		idle(300);
		assertEquals(t, PauseMenuTest.clock());
	}
}
