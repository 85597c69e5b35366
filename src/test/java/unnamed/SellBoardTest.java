package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

public class SellBoardTest extends GameHarness
{
	static GameScreen2 level()
	{
		return (GameScreen2) top(1);
	}

	// Without a saved game (left in memory by an earlier test) opens the map with node 0 done and node 1 open, starts a node's level by a tap (two if not yet selected) and closes the goals panel
	static void openLevel(int node) throws Exception
	{
		// Without this, the map opens with the resume prompt 27.
		Settings.clearSavedGame();
		MapTest.openMap(new int[] { 2, 1 });
		tap(mapNode(node));
		// A first tap that only selects leaves the map (2) current, so a second starts the level.
		if (isCurrent(2)) tap(mapNode(node));
		run(() -> game.current instanceof GameScreen2 && top(6) != null, 30000);
		tap(child(6, 16));
	}

	// Drops grass for the animals, waits for their first product, taps it and waits until it is in the warehouse
	static void collectProduct() throws Exception
	{
		Field f = GameScreen2.class.getDeclaredField("enemies");
		f.setAccessible(true);
		// enemies is private, read by reflection.
		Vector products = (Vector) f.get(level());
		tap(400, 300);
		run(() -> products.size() > 0, 40000);
		int[] at = ((Sprite) products.elementAt(0)).getCenter();
		tap(at[0], at[1]);
		// Exactly one product 0 in the warehouse.
		run(() -> level().enemyKillCounts[0] == 1, 10000);
	}

	// Job 17: key 9 opens the board (help first); back changes nothing; a sale beyond the stock is refused;
	// buy takes the sold product out of the warehouse and the truck brings its price when both halves of its timer have run out
	@Test
	public void boardSellsFromTheWarehouseAndTheTruckDeliversTheCoins() throws Exception
	{
		openLevel(0);
		collectProduct();
		int coins = GameScreen2.coins, price = CommandHandler.itemCosts[0][0];
		key(9);
		// Child 256 closes the help 22 shown before the board.
		tap(child(22, 256));
		BoardScreen board = (BoardScreen) top(3);
		tap(board.slots[0].childAt(0));
		// Back drops the picked sale: stock and pending gain stay untouched.
		key(1);
		assertNotNull(top(1));
		assertEquals(1, level().enemyKillCounts[0]);
		assertEquals(0, level().gainPending);
		// Slot 7 reopens the board; the help is not shown again.
		tap(CommandHandler.slotLayout[7][0] + 10, CommandHandler.slotLayout[7][1] - 10);
		assertNull(top(22));
		tap(board.slots[0].childAt(0));
		// The second tap is refused, as only one product is in stock.
		tap(board.slots[0].childAt(0));
		assertEquals(1, board.items[0]);
		assertEquals(price, board.money);
		tap(child(3, 0));
		assertTrue(game.current instanceof GameScreen2);
		assertEquals(0, level().enemyKillCounts[0]);
		// The price waits in gainPending until the truck pays it.
		assertEquals(price, level().gainPending);
		assertEquals(coins, GameScreen2.coins);
		// 12 s still lies in the first half of the truck's timer.
		idle(12000);
		assertEquals("not paid after the first half", coins, GameScreen2.coins);
		run(() -> GameScreen2.coins == coins + price, 25000);
	}
}
