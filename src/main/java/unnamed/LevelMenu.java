/*
 * Draws fifteen level markers, each using the cursor frame equal to its index when unlocked or
 * that index plus 15 when locked. It shows a detail panel for one level by attaching panel with
 * setParent, after which keys and pointer releases go first to the panel. The unlocked array and
 * the pending queue are static and shared with queueLevel; the constructor creates pending, so it
 * must run before load or queueLevel. Queued levels appear one at a time: update opens the first,
 * and handleCommand with item 0 closes the panel and opens the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 
// Menu of the game levels
// 
public final class LevelMenu extends Container implements CommandHandler, InputListener
{
	// Cursor sprites
	Animation cursor;
	// Level mode status
	private static boolean[] unlocked;
	// Detail panel
	Container panel;
	/**
	 * True from openDetail until handleCommand closes the panel; paintParent draws the level text
	 * only then.
	 */
	private boolean detailOpen = false; // detail panel is rendered
	// Text buffer & dialog
	private Vector detailLines;
	private int selected;
	// Level item rectangles
	int[][] itemRects;
	private int detailHeight; // button height
	// Queued levels
	protected static Vector pending;
	private boolean justQueued = false;
	// Cursor control
	int scrollX = 0; // cursor X
	int scrollY = 0;
	int dirX = 0; // cursor dir
	int dirY = 0; // cursor dir
	int speed = 4096; // cursor speed
	
	public LevelMenu(InputListener inputListener)
	{
		super(9, inputListener);
		detailLines = new Vector();
		pending = new Vector();
	}
	
	// Class initialization
	public static void load(boolean[] levels)
	{
		unlocked = levels;
		pending.removeAllElements();
	}
	
	// Chain the queued levels
	public final void handleCommand(int containerId, int itemId)
	{
		switch (itemId)
		{
			case 0:
				detailOpen = false;
				detachParent();
				if (justQueued)
				{
					justQueued = false;
				}
				if (pending.size() > 0)
				{
					selected = ((Integer)pending.elementAt(0)).intValue();
					openDetail(selected, true);
					pending.removeElementAt(0);
					justQueued = true;
				}
			break;
		}
	}
	
	// Build the menu
	public final void update()
	{
		super.update();
		if (pending.size() > 0)
		{
			selected = ((Integer)pending.elementAt(0)).intValue();
			openDetail(selected, true);
			pending.removeElementAt(0);
			justQueued = true;
		}
		scrollX = 400;
		scrollY = 240;
	}
	
	// Queue a newly unlocked level for displaying
	public static void queueLevel(int levelId)
	{
		// Ignore levels out of range
		if (levelId >= unlocked.length)
		{
			return;
		}
		if (unlocked[levelId])
		{
		}
		else // Queue the level if it was locked
		{
			pending.addElement(new Integer(levelId));
			unlocked[levelId] = true;
			// Once every level other than 1 is unlocked, level 1 is unlocked as well and queued
			// after the level that triggered it.
			boolean normalMode = true;
			for (int index = -1; ++index < unlocked.length;)
			{
				if (index != 1 && !unlocked[index])
				{
					normalMode = false;
				}
			}
			if (normalMode)
			{
				pending.addElement(new Integer(1));
				unlocked[1] = true;
			}
		}
	}
	
	// Render the levels
	public final void paint(Graphics object)
	{
		super.paint(object);
		for (int index = -1; ++index < 15;)
		{
			cursor.setPosition(CommandHandler.levelPositions[index][0], CommandHandler.levelPositions[index][1]);
			cursor.setFrame(unlocked[index] ? index : index + 15);
			cursor.paint(object);
		}
	}
	
	// Open the detail panel of a level
	private void openDetail(int levelId, boolean start)
	{
		selected = levelId; // store for internal closing
		if (detailLines != null)
		detailLines.removeAllElements();
		// Wrapped to 320 pixels; start picks entry 1 of the level's text keys for a queued unlock
		// and entry 0 for a level tapped in the menu.
		detailLines = BitmapFont.getInstance(-1).wrapText(
		1, GameScreen.getString(CommandHandler.levelTextKeys[selected][start ? 1 : 0]), (4 * 80));
		MenuItem item = (MenuItem)panel.childAt(1);
		// Open the dialog
		((TiledBorder)panel.childAt(0)).setBounds(new int[] {(80), (3 * 40), (8 * 80), (3 * 80)});
		item.setBounds(new int[] {305, (3 * 120 - item.frames * 3 / 2), ((2 * 80) + 30), item.frames});
		detailHeight = item.frames;
		setParent(panel);
		detailOpen = true;
	}
	
	public final void paintParent(Graphics object)
	{
		if (detailOpen)
		{
			super.parent.paint(object);
			cursor.setFrame(selected);
			cursor.setPosition(
			(80 + (256 - itemRects[selected][2]) / 2),
			(3 * 40 + (3 * 80 - itemRects[selected][3]) / 2));
			cursor.paint(object);
			int ascent = BitmapFont.getInstance(-1).getAscent(0);
			int lineHeight = ascent + 2;
			// Centres the text block in the border above the button: with ascent 16, three lines
			// and detailHeight 40, this is 120 + (240 - 54 - 60) / 2 = 183, giving a first
			// baseline at 199.
			int alignTop = 3 * 40
					+ (3 * 80 - lineHeight * detailLines.size() -
					detailHeight * 3 / 2) / 2;
			int textY = alignTop + ascent;
			int index = -1;
			while (++index < detailLines.size())
			{
				BitmapFont.getInstance(-1).drawText(object, 1, (String)detailLines.elementAt(index),
						4 * 80 + 16, textY, 1);
				textY += lineHeight;
			}
			super.parent.paintParent(object);
		}
		else
		{
			super.paintParent(object);
		}
	}
	
	public final boolean keyPressed(int key)
	{
		boolean eventUsed = false;
		if (super.parent != null)
		{
			eventUsed = super.parent.keyPressed(key);
		}
		if (!eventUsed)
		{
			// Unclaimed direction keys set the cursor direction; fireKey with the same key clears
			// it.
			if (key == 2)
			{
				dirX = -1;
			}
			if (key == 3)
			{
				dirX = 1;
			}
			if (key == 4)
			{
				dirY = -1;
			}
			if (key == 5)
			{
				dirY = 1;
			}
		}
		return eventUsed;
	}
	
	public final boolean fireKey(int key)
	{
		boolean eventUsed = false;
		if (super.parent != null)
		{
			eventUsed = super.parent.fireKey(key);
		}
		if (!eventUsed && super.parent == null)
		{
			if (key == 1) // go back
			{
				detachParent();
				childAt(1).activate();
			}
			// Key 6 acts as a release at the cursor, which update places at 400, 240.
			if (key == 6)
			{
				pointerReleased(scrollX, scrollY);
			}
		}
		if (!eventUsed)
		{
			// Stop moving the cursor
			if (key == 2 || key == 3)
			{
				dirX = 0;
				speed = 4096;
			}
			if (key == 4 || key == 5)
			{
				dirY = 0;
				speed = 4096;
			}
		}
		return eventUsed;
	}
	
	public final boolean pointerReleased(int localX, int localY)
	{
		if (super.parent == null)
		{
			if (!detailOpen)
			{
				// Each rectangle is widened by 8 pixels on every side; if several match, each
				// opens in turn and the last one stays selected.
				for (int i = -1; ++i < 15;)
				if ((itemRects[i][0] - 8) < localX && (itemRects[i][0] + itemRects[i][2] + 8) > localX)
				if ((itemRects[i][1] - 8) < localY && (itemRects[i][1] + itemRects[i][3] + 8) > localY)
				{
					openDetail(i, false);
				}
			}
			return super.pointerReleased(localX, localY);
		}
		return super.parent.pointerReleased(localX, localY);
	}
}
