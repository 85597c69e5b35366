/*
 * Upgrade shop whose rows come from the static upgradeLevels table, shared by all instances
 * together with the unlocked flags. refresh rebuilds the list of rows on offer and scrolls so the
 * selection stays visible; keys and taps move the selection, and fire or a tap on the selected row
 * opens the confirm dialog. The dialog's command comes back to handleCommand, which pays the price
 * and raises the row's level. loadUpgradeLevels must run before refresh or update, and setCaption
 * before layoutRows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// Upgrade shop between levels (container 8). upgradeLevels[row][0] is the
// level of upgrade row (1..MAX_LEVEL); the next level costs level * 100.
// A row is offered once the map asked for it (unlockLevel) or once bought.
// Children: backdrop, back button (0). Buying goes through dialog 23.
// 
public final class LevelTable extends Container implements InputListener
{
	public static final int MAX_LEVEL = 4;
	
	public static int[][] upgradeLevels;
	/**
	 * refresh indexes these flags and rows with every upgradeLevels row, so that table may hold at
	 * most 17 rows.
	 */
	private static boolean[] unlocked = new boolean[17];
	
	private int money;
	/**
	 * Holds upgrade row indices in table order; only the first count entries are valid.
	 */
	private int[] rows = new int[17]; // rows on offer
	private int count;
	/**
	 * -1 means nothing is selected.
	 */
	private int selected = -1;
	private int scrollOffset;
	private int rowHeight = 64;
	private int visibleRows = 5;
	private int lastDragY;
	private boolean dragged;
	/**
	 * 0 means no earlier frame time is known yet.
	 */
	private long lastTime;
	
	private Animation iconAnimation;
	private Animation upgradeAnimation;
	private int coinImage;
	private MenuItem caption;
	private Container confirmDialog;
	
	public LevelTable(int id, InputListener listener)
	{
		super(8, listener);
	}
	
	public static void loadUpgradeLevels(int[][] levels)
	{
		upgradeLevels = levels;
	}
	
	// The map needs this upgrade: offer it
	public static void unlockLevel(int row)
	{
		unlocked[row] = true;
	}
	
	// 
	// Builder
	// 
	
	// Row icons, one frame per row
	public final void setIconAnimation(Animation animation)
	{
		iconAnimation = animation;
	}
	
	// Coin shown with the prices
	public final void setCoinImage(int imageRef)
	{
		coinImage = imageRef;
	}
	
	// Played on the selected row
	public final void setUpgradeAnimation(Animation animation)
	{
		upgradeAnimation = animation;
	}
	
	// Name plate drawn for every row
	public final void setCaption(MenuItem item)
	{
		caption = item;
	}
	
	public final void setConfirmDialog(Container dialog)
	{
		confirmDialog = dialog;
	}
	
	public final void layoutRows()
	{
		// With a caption 70 high, rowHeight is 78 and visibleRows is 320 / 78 = 4; the default 64
		// gives 5.
		rowHeight = Math.max(64, caption.height + 8);
		visibleRows = 320 / rowHeight;
	}
	
	public final void resetSelection()
	{
		selected = -1;
		scrollOffset = 0;
	}
	
	// Preselect an upgrade row
	public final void setLevel(int row)
	{
		selected = row;
		refresh();
	}
	
	public final void setMoney(int value)
	{
		money = value;
	}
	
	public final int getMoney()
	{
		return money;
	}
	
	// Rebuild the rows on offer and keep the selection visible
	public final void refresh()
	{
		int place = -1;
		count = 0;
		for (int row = 0; row < upgradeLevels.length; ++row)
		{
			// A row already raised above level 1 stays on offer even when the map never unlocked
			// it.
			if (unlocked[row] || upgradeLevels[row][0] > 1)
			{
				if (row == selected)
				{
					place = count;
				}
				rows[count++] = row;
			}
		}
		// If the selection is not on offer, fall back to the first offered row, or -1 when none
		// is.
		if (place == -1)
		{
			place = 0;
			selected = count > 0 ? rows[0] : -1;
		}
		if (place < scrollOffset)
		{
			scrollOffset = place;
		}
		// With 5 visible rows, the selection at place 7 and scrollOffset 0, scrollOffset becomes 3
		// so places 3 to 7 show.
		if (place >= scrollOffset + visibleRows)
		{
			scrollOffset = place - visibleRows + 1;
		}
	}
	
	private int price(int row)
	{
		// A row at level 3 costs 300 to reach level 4.
		return upgradeLevels[row][0] * 100;
	}
	
	private boolean canBuy(int row)
	{
		// The -1 check keeps the table from being indexed with no selection.
		return row != -1 && upgradeLevels[row][0] < MAX_LEVEL && price(row) <= money;
	}
	
	// Ask before buying the selected row
	private void openConfirm()
	{
		if (canBuy(selected))
		{
			((Label) confirmDialog.childAt(1)).textId = CommandHandler.labelIds[selected][0];
			// Centres the dialog on the point (400, 240).
			confirmDialog.setBounds(new int[] { 400 - confirmDialog.width / 2, 240 - confirmDialog.height / 2, confirmDialog.width, confirmDialog.height });
			// While the dialog is the parent, keys and taps go to it first.
			setParent(confirmDialog);
		}
	}
	
	// Confirm button 256 of dialog 23
	public final void handleCommand(int containerId, int itemId)
	{
		// The dialog closes whatever command arrives; money and MAX_LEVEL are checked again before
		// buying.
		detachParent();
		if (canBuy(selected))
		{
			money -= price(selected);
			++upgradeLevels[selected][0];
			refresh();
		}
	}
	
	private void select(int place)
	{
		if (place >= 0 && place < count)
		{
			selected = rows[place];
			refresh();
		}
	}
	
	// The shop is shown
	public void update()
	{
		// Clearing lastTime makes the first timed update only record the time, so the animation
		// does not jump by the time the shop was closed.
		lastTime = 0;
		refresh();
		super.update();
	}
	
	// Called every frame with the current time
	public final void update(long time)
	{
		if (lastTime > 0)
		{
			// Passes the milliseconds since the previous call.
			upgradeAnimation.update(time - lastTime);
		}
		lastTime = time;
	}
	
	// 
	// Paint routines
	// 
	
	public void paint(Graphics g)
	{
		super.paint(g);
		BitmapFont font = BitmapFont.getInstance(-1);
		int index = ImageRegistry.indexOf(coinImage >> 24, coinImage & 16777215);
		Image coin = index == -1 ? null : (Image) ImageRegistry.resources.elementAt(index);
		if (coin != null)
		{
			g.drawImage(coin, 360, 20, 0);
		}
		font.drawText(g, 0, "" + money, 370 + (coin == null ? 0 : coin.getWidth()), 20 + font.getAscent(0), 1);
		for (int place = scrollOffset; place < count && place < scrollOffset + visibleRows; ++place)
		{
			int row = rows[place];
			// The first visible row starts at y 80, each next one rowHeight lower.
			int top = 80 + (place - scrollOffset) * rowHeight;
			g.setColor(row == selected ? 16772744 : 11102466);
			g.fillRoundRect(130, top, 540, rowHeight - 4, 8, 8);
			g.setColor(5318656);
			g.drawRoundRect(130, top, 539, rowHeight - 5, 8, 8);
			// The icon sheet has one frame per upgrade row, picked by the row index.
			iconAnimation.setFrame(row);
			iconAnimation.setPosition(140, top + 2);
			iconAnimation.paint(g);
			if (row == selected)
			{
				upgradeAnimation.setPosition(140, top + 2);
				upgradeAnimation.paint(g);
			}
			caption.setTextKey(CommandHandler.labelIds[row][0]);
			caption.setPosition(220, top + (rowHeight - 4 - caption.height) / 2);
			caption.paint(g);
			int baseline = top + (rowHeight - 4 + font.getAscent(1)) / 2;
			font.drawText(g, 1, upgradeLevels[row][0] + "/" + MAX_LEVEL, 440, baseline, 0);
			// Rows at MAX_LEVEL show no price.
			if (upgradeLevels[row][0] < MAX_LEVEL)
			{
				if (coin != null)
				{
					g.drawImage(coin, 520, top + (rowHeight - 4 - coin.getHeight()) / 2, 0);
				}
				font.drawText(g, 1, "" + price(row), 530 + (coin == null ? 0 : coin.getWidth()), baseline, 1);
			}
		}
	}
	
	// 
	// Key routines
	// 
	
	public boolean keyPressed(int key)
	{
		if (parent != null)
		{
			return parent.keyPressed(key);
		}
		// Up moves to the previous offered row, down to the next; select ignores places off either
		// end, so the cursor stops there.
		for (int place = 0; place < count; ++place)
		{
			if (rows[place] == selected && (key == 4 || key == 5))
			{
				select(place + (key == 4 ? -1 : 1));
				break;
			}
		}
		return true;
	}
	
	public boolean fireKey(int key)
	{
		// The back key closes the confirm dialog without buying.
		if (parent == confirmDialog && key == 1)
		{
			detachParent();
			return true;
		}
		if (parent != null)
		{
			return parent.fireKey(key);
		}
		if (key == 6)
		{
			openConfirm();
		}
		if (key == 1)
		{
			childAt(1).activate();
		}
		return true;
	}
	
	// 
	// Touch routines
	// 
	
	public boolean pointerPressed(int localX, int localY)
	{
		lastDragY = localY;
		dragged = false;
		return super.pointerPressed(localX, localY);
	}
	
	// Tap a row to select it, tap the selected row to buy it
	public boolean pointerReleased(int localX, int localY)
	{
		if (parent != null)
		{
			// When the container's own handling returns false while the confirm dialog is open,
			// the dialog is closed.
			if (!super.pointerReleased(localX, localY) && parent == confirmDialog)
			{
				detachParent();
			}
			return true;
		}
		// A release that ended a scroll drag is not taken as a tap.
		if (!dragged && localX > 130 && localX < 670 && localY > 80 && localY < 80 + visibleRows * rowHeight)
		{
			// With rowHeight 64, scrollOffset 1 and localY 210, place is 1 + 130 / 64 = 3.
			int place = scrollOffset + (localY - 80) / rowHeight;
			// A tap past the last offered row reaches select, which ignores it.
			if (place < count && rows[place] == selected)
			{
				openConfirm();
			}
			else
			{
				select(place);
			}
		}
		return super.pointerReleased(localX, localY);
	}
	
	// Drag over the rows to scroll them
	public boolean pointerDragged(int localX, int localY)
	{
		// Scrolls one row each time the finger moves more than a row height; moving up shows later
		// rows, and scrollOffset stays within 0 to count - visibleRows.
		if (parent == null && Math.abs(localY - lastDragY) > rowHeight)
		{
			int step = localY < lastDragY ? 1 : -1;
			if (scrollOffset + step >= 0 && scrollOffset + step + visibleRows <= count)
			{
				scrollOffset += step;
			}
			lastDragY = localY;
			dragged = true;
		}
		return super.pointerDragged(localX, localY);
	}
}
