package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PlayRulesTest extends GameHarness
{
	static void tapSlot(Slot s)
	{
		// Taps the centre of the slot.
		tap(s.x + s.width / 2, s.y + s.height / 2);
	}

	static int[] counters() throws Exception
	{
		return (int[]) field(GameScreen2.class, "counters");
	}

	// Level file 7/1: header, units, goals, workshop lots and unlocks; its coin goal does not count by itself
	@Test
	public void theLevelFileIsReadChunkByChunk() throws Exception
	{
		GameScreen2 level = playLevel(1);
		// The coins come from the level file's header: 300.
		assertEquals(300, GameScreen2.coins);
		int[][] goals = (int[][]) field(GameScreen2.class, "waveSlots");
		assertArrayEquals(new int[] { 5, 4, 0 }, goals[0]);
		assertArrayEquals(new int[] { 0, 500, 0 }, goals[1]);
		// -1 ends the goal rows.
		assertEquals(-1, goals[2][0]);
		Vector animals = (Vector) field(level, "towers");
		assertEquals(3, animals.size());
		assertEquals(1, ((Tower) animals.elementAt(2)).type);
		Soldier[] lots = (Soldier[]) field(level, "slots");
		assertEquals(1, lots[0].level);
		assertEquals(1, lots[1].type);
		assertEquals(4, lots[3].type);
		// The file leaves lot 2 empty.
		assertNull(lots[2]);
		// Only the first two animal kinds can be bought here.
		assertArrayEquals(new boolean[] { true, true, false, false, false }, level.towerUnlocked);
		idle(3000);
		// After 3 s counter 0 holds the 300 coins, yet the level must not end on it.
		assertEquals(300, counters()[0]);
		assertNull("level not finished", top(7));
	}

	// Units, lots and upgrades cost coins and are refused without them
	@Test
	public void coinsPayForUnitsLotsAndUpgradesOrRefuseThem() throws Exception
	{
		GameScreen2 level = playLevel(0);
		MenuItem[] hud = (MenuItem[]) field(level, "hudButtons");
		Vector animals = (Vector) field(level, "towers");
		tap(hud[1]); // 250 of 250
		tap(hud[0]); // refused: 100 needed
		// Only the 250 buy went through: the file's two animals plus one.
		assertEquals(3, animals.size());
		assertEquals(0, GameScreen2.coins);
		GameScreen2.coins = 100; // the dog costs 200
		tap(hud[3]);
		// With 100 of the 200, the dog is refused and nothing is launched.
		assertEquals(0, ((Vector) field(level, "projectiles")).size());
		Soldier[] lots = (Soldier[]) field(level, "slots");
		tapSlot(lots[3]); // costs 150
		// Lot 3 stays unbuilt with 100 of its 150 coins.
		assertEquals(0, lots[3].level);
		tapSlot(lots[0]); // costs 100
		assertEquals(1, lots[0].level);
		assertEquals(0, GameScreen2.coins);
		GameScreen2.coins = 50;
		Slot warehouse = (Slot) field(level, "pickupSlot");
		frame();
		tap(warehouse.badge);
		// The 50 coins pay warehouse rank 2, which raises the energy to 36.
		assertEquals(2, warehouse.level);
		assertEquals(36, field(level, "energy"));
		assertEquals(0, GameScreen2.coins);
	}

	// A workshop takes a stored product of its kind and makes its own product
	@Test
	public void aWorkshopTurnsAStoredProductIntoItsOwn() throws Exception
	{
		GameScreen2 level = playLevel(0);
		tap(400, 300);
		PlayLevelTest.collectProduct(level, 0);
		Soldier lot = ((Soldier[]) field(level, "slots"))[0];
		// The first tap builds the lot; once it has risen, the second starts its work.
		tapSlot(lot);
		idle(1500);
		tapSlot(lot);
		// The stored product was taken as input.
		assertEquals(0, level.enemyKillCounts[0]);
		Vector products = (Vector) field(level, "enemies");
		// Product view 4, the workshop's own, must appear within 12 s.
		run(() -> { for (int i = 0; i < products.size(); i++) if (((Sprite) products.elementAt(i)).viewType == 4) return true; return false; }, 12000);
	}

	// 7/3: a twin lot is not built (nor paid) while the other kind of its column rises; building one kind (column 2)
	// clears the other and ends its work; the two-input workshop waits for both inputs
	@Test
	public void twinLotsClearEachOtherAndTheTwoInputWorkshopNeedsBothInputs() throws Exception
	{
		GameScreen2 level = playLevel(3);
		Soldier[] lots = (Soldier[]) field(level, "slots");
		GameScreen2.coins = 1000;
		// Lot 8 tapped while its twin rises: nothing built, nothing paid.
		tapSlot(lots[8]);
		assertEquals("its twin is still rising", 1000, GameScreen2.coins);
		idle(1500);
		tapSlot(lots[2]);
		tapSlot(lots[1]);
		// Products 6 and 0 are stored directly, without crossing the field.
		level.collectEnemy(level.spawnEnemy(6, 0, 0, 0), -1);
		level.collectEnemy(level.spawnEnemy(0, 0, 0, 0), -1);
		idle(1500);
		tapSlot(lots[2]);
		// Lot 2 must be working before its twin is built.
		run(() -> lots[2].attacking, 5000);
		tapSlot(lots[8]);
		assertEquals(1, lots[8].level);
		assertEquals(0, lots[2].level);
		assertEquals(1, lots[2].getRow());
		assertEquals("no workshop is working", 0, Soldier.liveCount);
		tapSlot(lots[1]);
		// Product 6 alone stays stored.
		assertEquals("one input is not enough", 1, level.enemyKillCounts[6]);
		level.collectEnemy(level.spawnEnemy(7, 0, 0, 0), -1);
		tapSlot(lots[1]);
		// With 7 stored as well, the workshop takes both.
		assertEquals(0, level.enemyKillCounts[6] + level.enemyKillCounts[7]);
	}

	// Full barn: with the animals 2, 2, 3 of 7/3 and 0, 1 bought from the HUD, storing the last of products 0..20 queues it
	@Test
	public void theFullBarnNeedsEveryProductAndAllFourKindsOfAnimals() throws Exception
	{
		GameScreen2 level = playLevel(3);
		GameScreen2.coins = 1000;
		MenuItem[] hud = (MenuItem[]) field(level, "hudButtons");
		tap(hud[0]);
		tap(hud[1]);
		// Products 0..19 are stored directly; 20 is the last one needed.
		for (int product = 0; product < 20; product++) level.collectEnemy(level.spawnEnemy(product, 0, 0, 0), -1);
		assertFalse("product 20 is missing", Settings.menuProgress[6]);
		level.collectEnemy(level.spawnEnemy(20, 0, 0, 0), -1);
		assertTrue(Settings.menuProgress[6]);
	}

	// Each grass tap uses well water; an empty well refuses grass until it is refilled for coins
	@Test
	public void theWellLimitsGrassAndIsRefilledForCoins() throws Exception
	{
		GameScreen2 level = playLevel(0);
		Vector grass = (Vector) field(level, "markers");
		// Six taps, but the well holds five uses: the sixth grass is refused.
		for (int i = 0; i < 6; i++) tap(300 + i * 40, 260);
		assertEquals(5, grass.size());
		// A refill costs 10: 250 - 10 = 240.
		tapSlot((Slot) field(level, "baseSlot"));
		assertEquals(240, GameScreen2.coins);
		// 3.5 s for the refill to finish.
		idle(3500);
		tap(300, 330);
		assertEquals(6, grass.size());
		// Rank 4 is the well's top: no further upgrade is offered, and each grass tap costs the shield's coins
		GameScreen2.coins = 1000;
		Slot well = (Slot) field(level, "baseSlot");
		for (int rank = 2; rank <= 4; rank++)
		{
			frame();
			tap(well.badge);
			assertEquals(rank, well.level);
		}
		frame();
		assertFalse(well.showBadge);
		tap(300, 200);
		assertEquals(7, grass.size());
		// 1000 - 50 - 80 - 120 for ranks 2 to 4, then - 10 for the grass, is 740.
		assertEquals(1000 - 50 - 80 - 120 - 10, GameScreen2.coins);
	}

	// Animals count toward their goal counter while they live and wander inside the field
	@Test
	public void animalsCountWhileTheyLiveAndStayInTheField() throws Exception
	{
		GameScreen2 level = playLevel(0);
		Vector animals = (Vector) field(level, "towers");
		idle(1500);
		// Level 0's two animals count on counter 17 after 1.5 s.
		assertEquals(2, counters()[17]);
		run(() -> {
			for (int i = 0; i < animals.size(); i++)
			{
				int[] c = ((Tower) animals.elementAt(i)).getCenter();
				// Animal centres stay within x 192..646 and y 176..370.
				assertTrue(c[0] >= 192 && c[0] <= 646 && c[1] >= 176 && c[1] <= 370);
			}
			return animals.isEmpty(); // no grass: they starve
		}, 30000);
		// Starved animals no longer count.
		assertEquals(0, counters()[17]);
	}

	// One-shot animations stop on their last frame, looping ones start over
	@Test
	public void animationsPlayOnceOrLoop()
	{
		int[][] rects = { { 0, 0, 8, 8 }, { 8, 0, 8, 8 }, { 16, 0, 8, 8 } };
		Animation once = new Animation(-1, false);
		once.setFrames(0, rects);
		once.frameDelay = 100;
		// 250 ms at 100 ms per frame reaches frame 2 (frame 1 from 100 ms, frame 2 from 200 ms),
		// not yet finished.
		assertFalse(once.update(250));
		assertEquals(2, once.frameId);
		// The next 100 ms ends it, and it holds the last frame.
		assertTrue(once.update(100));
		assertEquals(2, once.frameId);
		Animation loop = new Animation(once, -1);
		loop.looping = true;
		// 350 ms is 3 steps over 3 frames, which wraps back to frame 0.
		assertFalse(loop.update(350));
		assertEquals(0, loop.frameId);
	}
}
