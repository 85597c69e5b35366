/*
 * Checks menu pieces outside any screen flow. An unknown id looked up in ImageRegistry gives -1,
 * and the English string table is read from locale_en. BitmapFont wraps text within a width, and a
 * Label in a 200-pixel box leaves the rest of the image white. A Container of MenuItems cycles
 * options, skips an unselectable item and reports activation through its callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuPartsTest extends GameHarness
{
	// Rules: image store lookups, the string table, text wrapping (also in a Label), option cycling and focus moves
	@Test
	public void storeStringsWrappingOptionsAndFocus() throws Exception
	{
		clearSaved();
		launch(() -> isCurrent(33));
		assertEquals(-1, ImageRegistry.indexOf(2, 12345));
		String[] strings = ImageRegistry.readStrings("locale_en", 0, "UTF-8");
		assertEquals("English", strings[0]);
		// String 284 must hold at least two line breaks, since the second search starts past the
		// first.
		assertTrue(strings[284].indexOf('\n', strings[284].indexOf('\n') + 1) > 0);

		BitmapFont font = BitmapFont.getInstance(-1);
		// The appended "\nEND" forces a break, so the last wrapped line must be exactly END.
		Vector lines = font.wrapText(0, strings[93] + "\nEND", 200);
		String joined = "";
		for (int i = 0; i < lines.size(); i++)
		{
			assertTrue(font.measureWidth((String) lines.elementAt(i), 0) <= 200);
			joined += lines.elementAt(i) + " ";
		}
		assertEquals("END", lines.lastElement());
		// Joining the lines with spaces must rebuild the source with its newlines as spaces, so
		// wrapping neither drops nor adds words.
		assertEquals(strings[93].replace('\n', ' ') + " END ", joined);
		Label help = new Label();
		help.textId = 93;
		help.anchor = 8;
		help.setBounds(new int[] { 0, 0, 200, 200 });
		Image image = Image.createImage(800, 480);
		help.paint(image.getGraphics());
		int[] right = new int[580 * 200];
		// Reads columns 220 to 799 of the top 200 rows, which must all stay white beyond the
		// label's 200-pixel width.
		image.getRGB(right, 0, 580, 220, 0, 580, 200);
		for (int i = 0; i < right.length; i++)
			assertEquals(0xffffff, right[i] & 0xffffff);

		int[] got = new int[2];
		Container box = new Container(7, (group, id) -> { got[0] = group; got[1] = id; });
		MenuItem list = new MenuItem(3, -1, (byte) 2, 0);
		MenuItem skipped = new MenuItem(4, -1, (byte) 1, 0);
		box.add(list);
		box.add(skipped);
		box.add(new MenuItem(5, -1, (byte) 1, 0));
		skipped.setSelectable(false);
		list.addOption("a");
		list.addOption("b");
		box.update();
		// Options do not wrap: key 2 at option 0 stays at 0, and two presses of key 3 stop at
		// option 1 of two.
		list.keyPressed(2);
		assertEquals(0, list.selected);
		list.keyPressed(3);
		list.keyPressed(3);
		assertEquals(1, list.selected);
		// Key 5 from focus 0 passes the unselectable item at index 1 and lands on 2.
		box.keyPressed(5);
		assertEquals(2, box.focusIndex);
		// Activating the focused item hands the callback the container's group 7 and the item's id
		// 5.
		box.fireKey(6);
		assertEquals(7, got[0]);
		assertEquals(5, got[1]);
	}
}
