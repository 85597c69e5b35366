package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest extends GameHarness
{
	// Job 8: four pages turned by keys and drags, the credits hold the name, back returns to the menu
	@Test
	public void pagesTurnByKeysAndDragsAndBackReturns() throws Exception
	{
		clearSaved();
		launchToMenu();
		// Three steps back from the first entry select the entry whose OK opens the help pages.
		key(2);
		key(2);
		key(2);
		key(6);
		assertTrue(game.current instanceof UpgradeScreen);
		assertEquals(0, page());
		// Two keys forward and one back leave page 1.
		key(3);
		key(3);
		key(2);
		assertEquals(1, page());
		// Three drags and a key forward from page 1 stop at page 3, so the pages do not wrap past
		// the last.
		drag(600, 240, 300, 240);
		drag(600, 240, 300, 240);
		drag(600, 240, 300, 240);
		key(3);
		assertEquals(3, page());
		drag(300, 240, 600, 240);
		assertEquals(2, page());
		// The credits page, string 284, holds the player name after its start.
		assertTrue(GameScreen.getString(284).indexOf(Settings.getName()) > 0);
		key(1);
		assertTrue(game.current instanceof SettingsScreen);
	}

	// The page shown: the white one of the four dots above the back button
	private static int page()
	{
		Image image = Image.createImage(800, 480);
		game.current.paint(image.getGraphics());
		int[] pixel = new int[1];
		for (int i = 0; i < 4; i++)
		{
			// Dot i sits at x 364 + 24 * i (364, 388, 412, 436), two thirds of the back button's
			// height above y 468.
			image.getRGB(pixel, 0, 1, 364 + i * 24, 468 - child(21, 0).height * 2 / 3, 1, 1);
			if ((pixel[0] & 0xffffff) == 0xffffff) return i;
		}
		return -1;
	}
}
