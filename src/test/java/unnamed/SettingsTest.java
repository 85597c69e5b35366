/*
 * Checks Settings persistence against the "settings" record store. With nothing saved, load(true)
 * gives the defaults. Values are then set and saved with a snapshot, record 1 is copied, and
 * progress is reset. The copy is written back and loaded again, so every value must come back from
 * the record alone.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest extends GameHarness
{
	// Rules: no record leaves the defaults; the progress parts and the snapshot come back from the record
	@Test
	public void defaultsWithoutARecordAndARoundTripOfTheProgress() throws Exception
	{
		clearSaved();
		Settings s = new Settings(null);
		s.load(true);
		assertEquals(-1, Settings.language);
		assertTrue(Settings.newGame && Settings.savedIndex == -1);
		assertTrue(Settings.mapProgress[0] == 1 && Settings.mapProgress[1] == -1);
		assertEquals(1, Settings.upgradeLevels[16][0]);
		assertNull(s.getSavedGame());
		assertEquals("Player", GameScreen.playerName);

		Settings.collectedTotal = 9;
		Settings.newGame = false;
		Settings.savedIndex = 7;
		Settings.upgradeLevels[16][0] = 4;
		Settings.mapProgress[89] = 3;
		Settings.menuProgress[14] = true;
		Settings.shownNodes[Settings.shownNodes.length - 1] = true;
		// The copy of record 1 taken next must already hold every value set above together with
		// the snapshot.
		s.setSavedGame(new byte[] { 1, 2, 3 });
		RecordStore store = RecordStore.openRecordStore("settings", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// The reset puts the defaults back; restoring the old bytes afterwards means load must
		// recover everything from the record.
		s.resetProgress();
		store = RecordStore.openRecordStore("settings", false);
		store.setRecord(1, record, 0, record.length);
		store.closeRecordStore();
		s.load(true);
		// Expected in order: collectedTotal, savedIndex, upgrade row 16 and map node 89.
		assertArrayEquals(new int[] { 9, 7, 4, 3 }, new int[] { Settings.collectedTotal, Settings.savedIndex, Settings.upgradeLevels[16][0], Settings.mapProgress[89] });
		assertTrue(!Settings.newGame && Settings.menuProgress[14] && Settings.shownNodes[Settings.shownNodes.length - 1]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, s.getSavedGame());
	}
}
