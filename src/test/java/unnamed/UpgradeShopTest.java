package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpgradeShopTest extends GameHarness
{
	// Job 15: buying spends money and raises the upgrade, both saved; back opens the node that needed it
	@Test
	public void buyingSpendsMoneyRaisesTheUpgradeAndBackOpensTheNode() throws Exception
	{
		MapTest.openMap(new int[] { 2, 2, 2, 0 });
		// The assertions expect 50 left, so the next rank of upgrade 0 costs 100.
		Settings.money = 150;
		tap(child(2, 257));
		run(() -> game.current instanceof LevelTable, 5000);
		key(4); // the first row, 0
		key(6);
		tap(child(23, 256));
		// Set before going back, since the back step is what checks and opens node 3.
		Settings.upgradeLevels[2][0] = Settings.upgradeLevels[3][0] = 2; // what else node 3 needs
		key(1);
		run(() -> game.current instanceof MapScreen, 5000);
		assertEquals(50, Settings.money);
		assertEquals(2, Settings.upgradeLevels[0][0]);
		assertEquals(1, Settings.mapProgress[3]);
		// Changed in memory only; the relaunch must bring back the saved 50 and rank 2.
		Settings.money = 0;
		Settings.upgradeLevels[0][0] = 1;
		launchToMenu();
		assertEquals(50, Settings.money);
		assertEquals(2, Settings.upgradeLevels[0][0]);
	}

	// Buying is refused without enough money and at the top level
	@Test
	public void buyingIsRefusedWithoutEnoughMoneyOrAtTheTopLevel() throws Exception
	{
		MapTest.openMap(new int[] { 2, 2, 2, 0 });
		// One short of the 100 price, so the confirm popup (23) must not open.
		Settings.money = 99;
		key(0);
		run(() -> game.current instanceof LevelTable, 5000);
		key(6);
		assertNull(top(23));
		key(1);
		run(() -> game.current instanceof MapScreen, 5000);
		Settings.money = 10000;
		// With ample money, only the top rank can refuse this buy.
		Settings.upgradeLevels[0][0] = LevelTable.MAX_LEVEL;
		key(0);
		run(() -> game.current instanceof LevelTable, 5000);
		key(4);
		key(6);
		assertNull(top(23));
		key(1);
		run(() -> game.current instanceof MapScreen, 5000);
		assertEquals(10000, Settings.money);
		assertEquals(LevelTable.MAX_LEVEL, Settings.upgradeLevels[0][0]);
	}
}
