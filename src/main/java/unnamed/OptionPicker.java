package unnamed;

import javax.microedition.lcdui.Graphics;

// 
// Name editor (container 15). The name has a fixed number of character
// cells; left/right move the cursor, up/down change the character under it.
// Children: backdrop, value row, OK (0), Cancel (1)
// 
public final class OptionPicker extends Container
{
	private static final String CHARACTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int LENGTH = 8;
	
	/**
	 * Static, so getSelection reads it without an instance; every picker edits the same buffer.
	 */
	private static StringBuffer value = new StringBuffer();
	private int cursor = 0;
	private int rowHeight = 0;
	// Arrows: up, down, left, right (screen coordinates, not children)
	private MenuItem[] arrows;
	
	public OptionPicker(InputListener listener)
	{
		super(15, listener);
	}
	
	public static String getSelection()
	{
		// trim drops the padding spaces; an all-blank name comes back as "".
		return value.toString().trim();
	}
	
	public final void setRowHeight(int height)
	{
		rowHeight = height;
	}
	
	public final void setArrows(MenuItem up, MenuItem down, MenuItem left, MenuItem right)
	{
		arrows = new MenuItem[] { up, down, left, right };
	}
	
	// The editor is shown: start from the current name
	public void update()
	{
		value.setLength(0);
		value.append(Settings.getName());
		while (value.length() < LENGTH)
		{
			value.append(' ');
		}
		// Padded or cut to exactly LENGTH cells ("Player" becomes "Player  "), so charAt(cursor)
		// and the substrings in paint stay in range.
		value.setLength(LENGTH);
		cursor = 0;
		super.update();
	}
	
	// Keys 2/3 move the cursor, keys 4/5 change the character
	private boolean edit(int key)
	{
		if (key == 2 && cursor > 0)
		{
			--cursor;
		}
		if (key == 3 && cursor < LENGTH - 1)
		{
			++cursor;
		}
		if (key == 4 || key == 5)
		{
			int index = CHARACTERS.indexOf(value.charAt(cursor));
			// A stored character outside CHARACTERS starts from index 0, the space.
			if (index < 0)
			{
				index = 0;
			}
			// Adding length - 1 steps back by one modulo 63: a space (0) stepped down becomes '9'
			// (62).
			index = (index + (key == 4 ? 1 : CHARACTERS.length() - 1)) % CHARACTERS.length();
			value.setCharAt(cursor, CHARACTERS.charAt(index));
		}
		// Keys 2 to 5 count as handled even when the cursor is already at an edge.
		return key >= 2 && key <= 5;
	}
	
	// 
	// Paint routines
	// 
	
	public void paint(Graphics g)
	{
		super.paint(g);
		Building row = childAt(1);
		BitmapFont font = BitmapFont.getInstance(-1);
		// Each character is centred in its cell: a 320-pixel row gives 40-pixel cells.
		int cell = row.width / LENGTH;
		// Centres the font ascent within rowHeight below the row top.
		int baseline = row.y + (rowHeight + font.getAscent(0)) / 2;
		for (int index = 0; index < LENGTH; ++index)
		{
			font.drawText(g, 0, value.toString().substring(index, index + 1), row.x + cell * index + cell / 2, baseline, 0);
		}
		if (arrows != null)
		{
			int centre = row.x + cell * cursor + cell / 2;
			// Only the up and down arrows follow the cursor; left and right keep the positions
			// they were given.
			arrows[0].setPosition(centre - arrows[0].width / 2, row.y - arrows[0].height);
			arrows[1].setPosition(centre - arrows[1].width / 2, row.y + rowHeight);
			for (int index = 0; index < 4; ++index)
			{
				arrows[index].paint(g);
			}
		}
	}
	
	// 
	// Key routines
	// 
	
	public boolean keyPressed(int key)
	{
		// Edits only while this picker has no parent container.
		if (parent == null && edit(key))
		{
			return true;
		}
		return super.keyPressed(key);
	}
	
	public boolean fireKey(int key)
	{
		if (parent == null && key == 1)
		{
			// childAt(3) is Cancel in the child order backdrop, row, OK, Cancel.
			childAt(3).activate();
			return true;
		}
		return super.fireKey(key);
	}
	
	// 
	// Touch routines
	// 
	
	public boolean pointerPressed(int localX, int localY)
	{
		if (parent == null && arrows != null)
		{
			for (int index = 0; index < 4; ++index)
			{
				if (arrows[index].pointerPressed(localX, localY))
				{
					return true;
				}
			}
		}
		return super.pointerPressed(localX, localY);
	}
	
	public boolean pointerReleased(int localX, int localY)
	{
		if (parent == null && arrows != null)
		{
			for (int index = 0; index < 4; ++index)
			{
				// arrows up, down, left, right act as keys 4, 5, 2, 3
				if (arrows[index].pointerReleased(localX, localY))
				{
					// One tap makes one edit; the arrow's hit ends the search.
					return edit(new int[] { 4, 5, 2, 3 }[index]);
				}
			}
		}
		return super.pointerReleased(localX, localY);
	}
}
