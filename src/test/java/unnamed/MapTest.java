package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MapTest extends GameHarness
{
	// Opens the map from the main menu with this saved node progress, the upgrades node 1 needs and every info popup seen
	static void openMap(int[] progress) throws Exception
	{
		clearSaved();
		launchToMenu();
		// Rows 1 and 4 at 2 meet what node 1 needs.
		Settings.upgradeLevels[1][0] = Settings.upgradeLevels[4][0] = 2;
		// Every info popup counts as seen, so none covers the map.
		Arrays.fill(Settings.shownNodes, true);
		Settings.newGame = false;
		// -1 keeps a node hidden.
		for (int i = 0; i < progress.length; i++) Settings.mapProgress[i] = (byte) progress[i];
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
	}

	// Job 11: the nodes come from the map data and the saved progress; a drag scrolls them
	@Test
	public void playOpensTheMapWithTheSavedNodesAndDragScrollsIt() throws Exception
	{
		openMap(new int[] { 3, 1, -1, -1 });
		assertNotNull(mapNode(0));
		assertNotNull(mapNode(1));
		// Node 2 has progress -1, so no node is built for it.
		assertNull(mapNode(2));
		assertEquals(3, Settings.mapProgress[0]);
		assertEquals(1, Settings.mapProgress[1]);
		Building node = mapNode(1);
		int x = node.hitX, y = node.hitY;
		// A drag by (-100, -50) moves every node by the same offset.
		drag(400, 300, 300, 250);
		assertEquals(x - 100, node.hitX);
		assertEquals(y - 50, node.hitY);
		tap(node);
		// Tapping a node selects it and stores its index.
		assertEquals(1, Settings.savedIndex);
	}

	// Job 22: the back key and the menu button return to the main menu
	@Test
	public void backKeyAndMenuButtonReturnToTheMainMenu() throws Exception
	{
		openMap(new int[] { 1 });
		key(1);
		run(() -> game.current instanceof SettingsScreen, 20000);
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		// Child 256 of screen 2 is the menu button.
		tap(child(2, 256));
		run(() -> game.current instanceof SettingsScreen, 20000);
	}

	// A level result raises its node but never lowers it, reveals the next node locked while its
	// upgrade is missing, and top medals on every node earn the two map achievements
	@Test
	public void levelResultsRaiseNodesRevealTheNextAndEarnTheMapAchievements() throws Exception
	{
		for (int row : new int[] { 2, 3, 5, 6, 16 }) Settings.upgradeLevels[row][0] = 2; // all that nodes 2 and 3 need but row 0
		openMap(new int[] { 4, 4, 1, -1 });
		MapScreen map = (MapScreen) game.current;
		map.setLevelResult(2, 4);
		// A lower result, 2 after 4, must not lower the node.
		map.setLevelResult(2, 2);
		assertEquals(4, Settings.mapProgress[2]);
		// Node 3 appears at 0, locked, since row 0 is still below 2.
		assertEquals(0, Settings.mapProgress[3]);
		assertNotNull(mapNode(3));
		assertFalse(Settings.menuProgress[13]);
		Settings.upgradeLevels[0][0] = 2;
		// Once row 0 is met, scrollForward brings node 3 to 1.
		map.scrollForward();
		assertEquals(1, Settings.mapProgress[3]);
		// With 4 on every shown node, both map achievements, 0 and 13, are earned.
		map.setLevelResult(3, 4);
		assertTrue(Settings.menuProgress[0]);
		assertTrue(Settings.menuProgress[13]);
	}

	// Info popups: the first visit of the map shows 24, which continues into 6; a popup shows once, also after the
	// game is left and started again
	@Test
	public void infoPopupsChainAndShowOnlyOnceAlsoAfterARestart() throws Exception
	{
		clearSaved();
		launchToMenu();
		// resetProgress clears the seen popups, so the first map visit shows them.
		new Settings(null).resetProgress();
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		assertEquals(CommandHandler.nodes[24][0], ((Label) top(20).childAt(1)).textId);
		// Child 258 of popup 20 continues to the next popup, or closes the last one.
		tap(child(20, 258));
		assertEquals(CommandHandler.nodes[6][0], ((Label) top(20).childAt(1)).textId);
		tap(child(20, 258));
		assertNull(top(20));
		key(1);
		run(() -> game.current instanceof SettingsScreen, 20000);
		key(1);
		tap(child(24, 0)); // exit, which saves
		// The flags are cleared in memory only; the relaunch must read them back as seen from the
		// record.
		Arrays.fill(Settings.shownNodes, false);
		launchToMenu();
		key(6);
		run(() -> game.current instanceof MapScreen, 20000);
		((MapScreen) game.current).setLevelResult(0, 2); // raises 24 again
		assertNull(top(20));
	}
}
