package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartLevelTest extends GameHarness
{
	// Job 13: a tap on the selected open map node loads that node's level file and runs the level
	@Test
	public void aTapOnTheSelectedOpenNodeStartsItsLevel() throws Exception
	{
		clearSaved();
		launchToMenu();
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		tap(child(20, 258)); // the first visit's info popup
		tap(child(20, 258)); // and the one it continues into
		tap(mapNode(0)); // the map starts with node 0 selected: this tap opens it
		run(() -> game.current instanceof GameScreen2, 30000);
		assertEquals(0, GameScreen2.getStage());
		assertEquals(250, GameScreen2.coins); // from the header of 7/0
		tap(child(6, 16));
		idle(1500);
		// elapsedTime >> 11 counts whole seconds, the scale the wild-animal test reads as 10 s;
		// after 1.5 s idle it must be at least 1.
		assertTrue("the level clock runs", (Integer) field(GameScreen2.class, "elapsedTime") >> 11 >= 1);
	}
}
