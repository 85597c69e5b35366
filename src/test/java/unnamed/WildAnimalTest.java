package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class WildAnimalTest extends GameHarness
{
	// 7/2: the wild animal comes at its time (10 s), the dog bought from the HUD cages it,
	// and a tap on the cage stores it in the warehouse as its product, which counts
	@Test
	public void wildAnimalComesOnTimeTheDogCagesItAndATapStoresIt() throws Exception
	{
		GameScreen2 level = playLevel(2);
		tap(((MenuItem[]) field(level, "hudButtons"))[4]);
		assertEquals(1, ((Vector) field(level, "mobileTowers")).size());
		Vector wild = (Vector) field(level, "mobiles");
		run(() -> wild.size() > 0, 15000);
		// The animal must arrive in whole second 10.
		assertEquals(10, (Integer) field(GameScreen2.class, "elapsedTime") >> 11);
		MovingSprite animal = (MovingSprite) wild.elementAt(0);
		assertEquals(6, animal.type);
		// Once the dog has grounded the animal, a single tap stores it.
		run(() -> animal.grounded, 15000);
		int[] at = animal.getCenter();
		tap(at[0], at[1]);
		assertTrue(wild.isEmpty());
		// The product count updates later than the removal above, hence the wait.
		run(() -> level.enemyKillCounts[21] == 1, 10000);
		assertEquals(1, PlayLevelTest.counter(26));
	}

	// A level quit with save before its wild animal came still brings that animal when it is resumed;
	// with the cage bought to rank 2 meanwhile, three taps cage it
	@Test
	public void aLevelResumedBeforeItsWildAnimalCameStillBringsIt() throws Exception
	{
		playLevel(2);
		// One second in, well before the 10 s arrival, so the save holds a level whose animal is
		// still due.
		idle(1000);
		quitAndSave();
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		// Set on the map before resuming, so the resumed level sees rank 2.
		Settings.upgradeLevels[16][0] = 2;
		tap(child(27, 0));
		run(() -> top(6) != null, 30000);
		tap(child(6, 16));
		Vector wild = (Vector) field(game.current, "mobiles");
		run(() -> wild.size() > 0, 15000);
		MovingSprite animal = (MovingSprite) wild.elementAt(0);
		assertEquals(6, animal.type);
		// With no dog, the animal stays ungrounded until the third tap.
		for (int taps = 0; taps < 3; taps++)
		{
			assertFalse(animal.grounded);
			int[] at = animal.getCenter();
			tap(at[0], at[1]);
		}
		assertTrue(animal.grounded);
	}
}
