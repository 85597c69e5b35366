package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LockedLevelTest extends GameHarness
{
	// Job 14: a locked node shows its requirements; OK opens the shop on the upgrade it needs
	@Test
	public void lockedNodeShowsItsRequirementsAndOkOpensTheShopOnThatUpgrade() throws Exception
	{
		MapTest.openMap(new int[] { 2, 2, 2, 0 });
		// Progress 0 shows node 3 but keeps it locked.
		assertEquals(0, Settings.mapProgress[3]);
		// select another row in the shop first, so that the jump has to move the selection
		Settings.upgradeLevels[5][0] = 2;
		Settings.money = 1000;
		key(0);
		run(() -> game.current instanceof LevelTable, 5000);
		// Move the selection off its first row, then go back to the map.
		key(5);
		key(1);
		run(() -> game.current instanceof MapScreen, 5000);
		// The first tap only selects the node; the second opens its requirements popup 279.
		tap(mapNode(3));
		assertNull(top(279));
		tap(mapNode(3));
		assertNotNull(top(279));
		tap(child(279, 0));
		run(() -> game.current instanceof LevelTable, 5000);
		key(6);
		tap(child(23, 256));
		// The buy lands on row 0, which node 3 still needs, not on the row selected before; row 5
		// stays at 2.
		assertEquals(2, Settings.upgradeLevels[0][0]);
		assertEquals(2, Settings.upgradeLevels[5][0]);
	}
}
