/*
 * Checks the name editor, overlay 15, opened from overlay 10. An edit confirmed with child 0
 * changes the name and the greeting's pixels, and both survive a relaunch. Cancel (child 1) after
 * an edit closes only the editor and keeps the name. greeting() snapshots the band of the menu
 * where the greeting is drawn.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ProfileTest extends GameHarness
{
	// Job 6: the name editor changes the name, which is saved and greeted; Cancel keeps the old one
	@Test
	public void editedNameIsKeptAndGreetedAndCancelKeepsIt() throws Exception
	{
		clearSaved();
		launchToMenu();
		int[] before = greeting();
		key(3);
		key(6);
		tap(child(10, 1));
		Building row = top(15).childAt(1);
		// This tap above the editor row, then keys 3 and 5, must turn the default Player into
		// Qkayer.
		tap(row.x + row.width / 16, row.y - 10);
		key(3);
		key(5);
		tap(child(15, 0));
		assertEquals("Qkayer", Settings.getName());
		tap(child(10, 0));
		assertEquals(null, game.current.parent);
		idle(500);
		int[] after = greeting();
		assertFalse(Arrays.equals(before, after));

		// A later applySelection must not override the saved name, which is still Qkayer after the
		// relaunch.
		new Settings(null).applySelection("X");
		launchToMenu();
		assertEquals("Qkayer", Settings.getName());
		assertArrayEquals(after, greeting());
		key(3);
		key(6);
		tap(child(10, 1));
		key(4);
		tap(child(15, 1));
		assertTrue(top(15) == null && top(10) != null);
		assertEquals("Qkayer", Settings.getName());
	}

	private static int[] greeting()
	{
		Image image = Image.createImage(800, 480);
		game.current.paint(image.getGraphics());
		int[] pixels = new int[800 * 60];
		image.getRGB(pixels, 0, 800, 0, 46 + GameScreen.titleHeight + 40 + BitmapFont.getInstance(-1).getAscent(0) * 5 / 2 - 50, 800, 60);
		return pixels;
	}
}
