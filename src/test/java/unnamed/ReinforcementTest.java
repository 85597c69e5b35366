package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ReinforcementTest extends GameHarness
{
	// Job 18: the speed slot opens the shop with the level's units; x1 and x10 add to the bill, a second x10 beyond
	// the coins is refused; buy pays and the units arrive in the level when the speed timer runs out
	@Test
	public void speedSlotShopBuysUnitsForCoinsAndTheyArriveInTheLevel() throws Exception
	{
		SellBoardTest.openLevel(1);
		// Unit 16 is the one the shop offers; unitStats gives its price.
		int coins = GameScreen2.coins, price = CommandHandler.unitStats[16][0];
		// Fewer coins than 21 units cost, so a second x10 must be refused.
		assertTrue(coins < price * 21);
		Vector units = (Vector) field(SellBoardTest.level(), "enemies");
		int before = units.size();
		tap(CommandHandler.slotLayout[9][0] + 10, CommandHandler.slotLayout[9][1] - 10);
		BattleScreen shop = (BattleScreen) top(5);
		// Level 1 fills two lanes; the third stays hidden.
		assertFalse(shop.lanes[0].hidden);
		assertFalse(shop.lanes[1].hidden);
		assertTrue(shop.lanes[2].hidden);
		// x1, x10 and x10 again give 1 + 10 = 11, as 21 would pass the coins.
		tap(shop.lanes[0].childAt(0));
		tap(shop.lanes[0].childAt(2));
		tap(shop.lanes[0].childAt(2));
		assertEquals(11, shop.unitCounts[0]);
		assertEquals(price * 11, shop.cost);
		tap(child(5, 0));
		assertTrue(game.current instanceof GameScreen2);
		assertEquals(coins - price * 11, GameScreen2.coins);
		// The units arrive only once the speed timer has run out.
		run(() -> units.size() >= before + 11, 25000);
		int arrived = 0;
		for (int i = 0; i < units.size(); i++)
			if (((Sprite) units.elementAt(i)).viewType == 16) arrived++;
		assertEquals(11, arrived);
	}

	// 7/3 has five lanes, three shown: scrolled to the last three, a unit on the bill, down from the x5 column past the
	// last lane reaches the action button, and left there keeps it
	@Test
	public void leftOnTheActionButtonBelowTheLastLaneKeepsTheCursorThere() throws Exception
	{
		playLevel(3);
		GameScreen2.coins = 1000;
		tap(CommandHandler.slotLayout[9][0] + 10, CommandHandler.slotLayout[9][1] - 10);
		BattleScreen shop = (BattleScreen) top(5);
		// An upward drag scrolls to the last three lanes.
		drag(200, 300, 200, 100);
		tap(shop.lanes[2].childAt(0));
		key(5);
		key(3);
		for (int i = 0; i < 3; i++) key(5);
		assertTrue(shop.childAt(10).active);
		key(2);
		// Left must not move the cursor off the action button.
		assertTrue(shop.childAt(10).active);
	}
}
