package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 
// Sound service. Sounds are numbered in load order: 0 and 1 are the
// music tracks (game, menu), the others are effects. A machine without
// audio stays silent.
// 
public final class ScreenManager
{
	public static ScreenManager device = new ScreenManager();
	
	// Volume of the music [0] and of the effects [1]
	public static int[] volumes = new int[2];
	
	private static Vector players = new Vector();
	/**
	 * Starts on 1, the menu track.
	 */
	private static int track = 1; // last music track
	
	// Add a sound (WAV bytes)
	public final void load(Object data, int kind)
	{
		Player player = null;
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream((byte[]) data), "audio/x-wav");
			player.realize();
			// The first two sounds loaded are the music tracks; they loop without end.
			if (players.size() < 2)
			{
				player.setLoopCount(-1);
			}
		}
		catch (Exception e){}
		// Added even when creation failed (null), so ids keep matching load order; play and stop
		// catch the failure.
		players.addElement(player);
	}
	
	// Play sound id; restart = false keeps a running sound going
	public static void play(int id, boolean restart)
	{
		int channel = id < 2 ? 0 : 1;
		if (channel == 0)
		{
			// A different track stops the old one first; track is stored even while muted, so
			// resume can start it later.
			if (id != track)
			{
				stop();
			}
			track = id;
		}
		// Volume 0 mutes a channel: nothing is started.
		if (volumes[channel] == 0)
		{
			return;
		}
		try
		{
			Player player = (Player) players.elementAt(id);
			if (player.getState() == Player.STARTED)
			{
				// A running sound is left alone unless a restart was asked for; a restart rewinds
				// it.
				if (!restart)
				{
					return;
				}
				player.stop();
			}
			if (restart)
			{
				player.setMediaTime(0);
			}
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null)
			{
				volume.setLevel(volumes[channel]);
			}
			player.start();
		}
		catch (Exception e){}
	}
	
	// Stop the music
	public static void stop()
	{
		try
		{
			((Player) players.elementAt(track)).stop();
		}
		catch (Exception e){}
	}
	
	public static void stopAll()
	{
		for (int index = 0; index < players.size(); ++index)
		{
			try
			{
				((Player) players.elementAt(index)).stop();
			}
			catch (Exception e){}
		}
	}
	
	// Continue the last music track
	public static void resume()
	{
		// restart = false leaves an already running track undisturbed.
		play(track, false);
	}
}
