package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PlayLevelTest extends GameHarness
{
	static int counter(int i) throws Exception
	{
		// counters is a private static array, read by reflection.
		return ((int[]) field(GameScreen2.class, "counters"))[i];
	}

	// Taps the first product lying on the field and waits until it is in the warehouse
	static void collectProduct(GameScreen2 level, int type) throws Exception
	{
		Vector products = (Vector) field(level, "enemies");
		// Up to 40 s for an animal to eat the grass and drop its first product.
		run(() -> products.size() > 0, 40000);
		int[] at = ((Sprite) products.elementAt(0)).getCenter();
		tap(at[0], at[1]);
		// The count rises only once the product has reached the warehouse.
		run(() -> level.enemyKillCounts[type] > 0, 10000);
	}

	// Job 16: the goals panel opens and closes; an animal bought from the HUD eats the grass a tap drops,
	// its product is tapped into the warehouse and the level's goal counts it
	@Test
	public void playingCountsTheGoalUp() throws Exception
	{
		GameScreen2 level = playLevel(0);
		assertNull(top(6));
		// A tap at the top right reopens the goals panel 6.
		tap(700, 30);
		assertNotNull("goals panel reopened", top(6));
		tap(child(6, 16));
		assertNull(top(6));

		Vector animals = (Vector) field(level, "towers");
		tap(((MenuItem[]) field(level, "hudButtons"))[0]);
		// Level 0 starts with 250 coins; animal 0 costs 100, leaving 150.
		assertEquals(150, GameScreen2.coins);
		// The level's two animals plus the one bought.
		assertEquals(3, animals.size());
		Vector grass = (Vector) field(level, "markers");
		tap(400, 300);
		assertEquals(1, grass.size());
		collectProduct(level, 0);
		assertEquals(1, counter(1));
		// A product straight above the warehouse travels there too before it counts
		Vector products = (Vector) field(level, "enemies");
		int id = level.spawnEnemy(0, 0, 200, 0);
		Sprite product = (Sprite) products.lastElement();
		// Centred over the warehouse's pickupX, 200 px down.
		product.setPosition((Integer) field(level, "pickupX") - product.width / 2, 200);
		level.onTap(id);
		frame();
		// One frame after the tap it is not yet counted: it is still travelling.
		assertEquals(1, level.enemyKillCounts[0]);
		run(() -> level.enemyKillCounts[0] == 2, 5000);
	}
}
