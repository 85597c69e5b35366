/*
 * Keeps the player's options and progress in static fields and stores them as one record in the
 * "settings" record store; an instance also serves as the profile panel showing the name. The
 * static initializer sets new-game defaults, load overwrites them field by field, and save writes
 * the fields back in exactly that order, so any new field must go into both methods at the same
 * position. The saved game is the last part of the record: a length prefix followed by its bytes,
 * with -1 meaning none. A name taken from the editor goes into memory and onto the panel, and is
 * stored only by a later save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// 
// Persistent player data (one record in the record store "settings")
// and the profile panel (container 10) that shows the player name
// 
public final class Settings extends Container
{
	// Options
	public static int language = -1; // -1 until the first launch picked one
	public static boolean music;
	public static boolean sound;
	private static String name = "Player";
	
	// Progress
	public static int money;
	public static int score;
	public static byte lastLevel;
	public static int collectedTotal;
	public static boolean newGame;
	public static short savedIndex;
	public static int[][] upgradeLevels = new int[17][1];
	/**
	 * Node 0 starts open (1) and every other node starts hidden (-1), as set by clearProgress.
	 */
	public static byte[] mapProgress = new byte[90]; // -1 hidden, 0 locked, 1 open, 2..4 medal
	public static boolean[] menuProgress = new boolean[15];
	/**
	 * Its length comes from CommandHandler.nodes, so the size of the record depends on that table.
	 */
	public static boolean[] shownNodes = new boolean[CommandHandler.nodes.length];
	private static byte[] savedGame;
	
	// Session state, not stored
	public static boolean resumeGame;
	public static boolean alertPending;
	public static boolean towerPushed;
	
	/**
	 * Runs before any load, so the defaults stand whenever no record exists.
	 */
	static
	{
		clearProgress();
	}
	
	public Settings(InputListener listener)
	{
		super(10, listener);
	}
	
	// Set the progress to a new game
	private static void clearProgress()
	{
		money = 0;
		score = 0;
		lastLevel = 0;
		collectedTotal = 0;
		newGame = true;
		savedIndex = -1;
		savedGame = null;
		for (int index = 0; index < upgradeLevels.length; ++index)
		{
			upgradeLevels[index][0] = 1;
		}
		for (int index = 0; index < mapProgress.length; ++index)
		{
			mapProgress[index] = (byte) (index == 0 ? 1 : -1);
		}
		for (int index = 0; index < menuProgress.length; ++index)
		{
			menuProgress[index] = false;
		}
		for (int index = 0; index < shownNodes.length; ++index)
		{
			shownNodes[index] = false;
		}
	}
	
	// Read the stored record; without one the defaults stay
	public final void load(boolean all)
	{
		RecordStore store = null;
		try
		{
			// Passing true creates the store if it is missing; a store with no records leaves the
			// defaults untouched.
			store = RecordStore.openRecordStore("settings", true);
			if (store.getNumRecords() > 0)
			{
				// Record 1 is the one that save adds on the first write.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				language = in.readInt();
				music = in.readBoolean();
				sound = in.readBoolean();
				name = in.readUTF();
				money = in.readInt();
				score = in.readInt();
				lastLevel = in.readByte();
				collectedTotal = in.readInt();
				newGame = in.readBoolean();
				savedIndex = in.readShort();
				for (int index = 0; index < upgradeLevels.length; ++index)
				{
					upgradeLevels[index][0] = in.readInt();
				}
				in.readFully(mapProgress);
				for (int index = 0; index < menuProgress.length; ++index)
				{
					menuProgress[index] = in.readBoolean();
				}
				for (int index = 0; index < shownNodes.length; ++index)
				{
					shownNodes[index] = in.readBoolean();
				}
				// A length of -1 matches what save writes for "no saved game" and leaves savedGame
				// null.
				int length = in.readInt();
				savedGame = null;
				if (length >= 0)
				{
					savedGame = new byte[length];
					in.readFully(savedGame);
				}
			}
		}
		catch (Exception e){}
		// Closing is done apart from reading so that it also runs after a failed read; if opening
		// failed, store is null and the resulting exception is swallowed.
		try
		{
			store.closeRecordStore();
		}
		catch (Exception e){}
		// Runs even when nothing was read, so GameScreen gets the stored name or the default.
		GameScreen.playerName = name;
	}
	
	// Write everything into the record
	public final void save()
	{
		RecordStore store = null;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(language);
			out.writeBoolean(music);
			out.writeBoolean(sound);
			out.writeUTF(name);
			out.writeInt(money);
			out.writeInt(score);
			out.writeByte(lastLevel);
			out.writeInt(collectedTotal);
			out.writeBoolean(newGame);
			out.writeShort(savedIndex);
			for (int index = 0; index < upgradeLevels.length; ++index)
			{
				out.writeInt(upgradeLevels[index][0]);
			}
			out.write(mapProgress);
			for (int index = 0; index < menuProgress.length; ++index)
			{
				out.writeBoolean(menuProgress[index]);
			}
			for (int index = 0; index < shownNodes.length; ++index)
			{
				out.writeBoolean(shownNodes[index]);
			}
			// -1 marks the absence of a snapshot; load reads this prefix before the bytes.
			out.writeInt(savedGame == null ? -1 : savedGame.length);
			if (savedGame != null)
			{
				out.write(savedGame);
			}
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore("settings", true);
			// The first save adds record 1 and later saves overwrite it, so the store holds one
			// record.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception e){}
		try
		{
			store.closeRecordStore();
		}
		catch (Exception e){}
	}
	
	// 
	// Saved game
	// 
	
	public final byte[] getSavedGame()
	{
		return savedGame;
	}
	
	public final void setSavedGame(byte[] data)
	{
		savedGame = data;
		// The snapshot is stored at once, whereas clearSavedGame only clears it in memory until
		// the next save.
		save();
	}
	
	public static void clearSavedGame()
	{
		savedGame = null;
	}
	
	// 
	// Profile
	// 
	
	public static String getName()
	{
		return name;
	}
	
	// Take the name from the name editor
	public final void applySelection(String value)
	{
		name = value;
		GameScreen.playerName = name;
		showName();
	}
	
	// OK on the profile panel
	public final void applySettings()
	{
		save();
	}
	
	public final void resetProgress()
	{
		// clearProgress leaves language, music, sound and name alone, so a reset keeps the
		// options.
		clearProgress();
		save();
	}
	
	public static void onLevelComplete()
	{
	}
	
	// Put the name into the title item
	private void showName()
	{
		MenuItem title = (MenuItem) childAt(1);
		if (title != null)
		{
			// The title item ends up with the name as its only option.
			title.clearOptions();
			title.addOption(name);
		}
	}
	
	// The panel is shown
	public void update()
	{
		showName();
		super.update();
	}
}
