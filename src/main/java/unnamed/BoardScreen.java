package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// Sell board (container 3): one row per warehouse item (0..24) and per
// animal (25..28) with buttons +1 (even id) and -1 (odd id) for the count
// to sell. Children: background, buy (0), back (1), help (153).
// Buy sends money (coins on the truck + the sale), items and animals
// (the counts sold) back to the game.
// 
public final class BoardScreen extends Container implements InputListener
{
	private static final int ROWS = 3; // rows on screen
	
	public int money;
	public int[] items = new int[25];
	public int[] animals = new int[4];
	public boolean firstVisit;
	
	public int coinImage;
	public int slotImage;
	public Lane[] slots;
	public Animation itemIcons;
	public Animation packIcons;
	public Container confirmDialog;
	
	private int received;
	private int[] itemStock = new int[25];
	private int[] animalStock = new int[4];
	private int shown;
	private int scrollOffset;
	private int cursorRow;
	private int cursorColumn;
	private int lastDragY;
	
	public BoardScreen(int id, InputListener listener)
	{
		// The container id is always 3; the id argument is not used.
		super(3, listener);
	}
	
	// Coins already waiting on the truck
	public final void setMoney(int coins)
	{
		received = coins;
		money = coins;
	}
	
	// Warehouse counts
	public final void setItems(int[] counts)
	{
		// The counts array is kept, not copied, and sold counts start again at 0.
		itemStock = counts;
		items = new int[25];
	}
	
	// Animal counts
	public final void setAnimalStock(int[] counts)
	{
		animalStock = counts;
		animals = new int[4];
	}
	
	private int stock(int row)
	{
		// Rows 0..24 read the warehouse, 25..28 the animals.
		return row < 25 ? itemStock[row] : animalStock[row - 25];
	}
	
	private int sold(int row)
	{
		return row < 25 ? items[row] : animals[row - 25];
	}
	
	private int price(int row)
	{
		// Animals sell at half their pack cost.
		return row < 25 ? CommandHandler.itemCosts[row][0] : CommandHandler.packCosts[row - 25] / 2;
	}
	
	// Row at the given place among the rows in stock
	private Lane rowAt(int place)
	{
		for (int row = 0; row < slots.length; ++row)
		{
			// place counts down only on rows in stock; null when fewer than place + 1 rows are in
			// stock.
			if (stock(row) > 0 && place-- == 0)
			{
				return slots[row];
			}
		}
		return null;
	}
	
	// The focused button: a row button, or help (column 0) / buy below the rows
	private Building focused()
	{
		// cursorRow == shown is the button line under the rows.
		if (cursorRow < shown)
		{
			return rowAt(cursorRow).childAt(cursorColumn);
		}
		// Child 3 is help, child 1 is buy.
		return childAt(cursorColumn == 0 ? 3 : 1);
	}
	
	// Place the rows in stock that fit on the screen
	private void layout()
	{
		shown = 0;
		for (int row = 0; row < slots.length; ++row)
		{
			if (stock(row) > 0)
			{
				if (shown >= scrollOffset && shown < scrollOffset + ROWS)
				{
					slots[row].removeOffset();
					// Rows are 104 pixels apart: the third visible row starts at 238.
					slots[row].setTop(30 + (shown - scrollOffset) * 104);
					slots[row].applyOffset();
					slots[row].setHidden(false);
				}
				else
				{
					slots[row].setHidden(true);
				}
				++shown;
			}
			else
			{
				slots[row].setHidden(true);
			}
		}
	}
	
	private void moveCursor(int row, int column)
	{
		focused().setActive(false);
		// Rows clamp to 0..shown, where shown is the button line; columns clamp to 0..1.
		cursorRow = row < 0 ? 0 : row > shown ? shown : row;
		cursorColumn = column < 0 ? 0 : column > 1 ? 1 : column;
		if (cursorRow < scrollOffset)
		{
			scrollOffset = cursorRow;
		}
		// The button line never scrolls the list.
		if (cursorRow < shown && cursorRow >= scrollOffset + ROWS)
		{
			scrollOffset = cursorRow - ROWS + 1;
		}
		layout();
		focused().setActive(true);
	}
	
	// Show the help text in the dialog
	private void showHelp()
	{
		((Label) confirmDialog.childAt(1)).textId = 90;
		confirmDialog.setBounds(new int[] { 400 - confirmDialog.width / 2, 240 - confirmDialog.height / 2, confirmDialog.width, confirmDialog.height });
		setParent(confirmDialog);
	}
	
	// The board is shown
	public void update()
	{
		super.update();
		// Unfocus the button focused on the last visit (its row may be out of stock now)
		for (int row = 0; row < slots.length; ++row)
		{
			slots[row].childAt(cursorColumn).setActive(false);
		}
		childAt(cursorColumn == 0 ? 3 : 1).setActive(false);
		scrollOffset = 0;
		cursorRow = 0;
		cursorColumn = 0;
		// layout must run before moveCursor, because focused() reads shown.
		layout();
		moveCursor(0, 0);
		if (firstVisit)
		{
			firstVisit = false;
			showHelp();
		}
	}
	
	// Row buttons (row id, button id), help (3, 153) and the dialog OK (22, 256)
	public final void handleCommand(int containerId, int itemId)
	{
		if (itemId == 256)
		{
			detachParent();
			return;
		}
		if (itemId == 153)
		{
			showHelp();
			return;
		}
		int row = containerId;
		// Even button ids add one, odd ones take one; a count outside 0..stock is ignored.
		int count = sold(row) + ((itemId & 1) == 0 ? 1 : -1);
		if (count < 0 || count > stock(row))
		{
			return;
		}
		if (row < 25)
		{
			items[row] = count;
		}
		else
		{
			animals[row - 25] = count;
		}
		// Rebuilt from scratch: 50 on the truck, 2 items at 10 and 1 animal with pack cost 60 give
		// 100.
		money = received;
		for (row = 0; row < slots.length; ++row)
		{
			money += sold(row) * price(row);
		}
	}
	
	// 
	// Paint routines
	// 
	
	public void paint(Graphics g)
	{
		super.paint(g);
		BitmapFont font = BitmapFont.getInstance(-1);
		for (int place = 0; place < ROWS && place < shown; ++place)
		{
			g.setColor(11099394);
			g.fillRoundRect(130, 30 + place * 104, 101, 101, 8, 8);
			g.setColor(11102466);
			g.fillRoundRect(234, 30 + place * 104, 446, 101, 8, 8);
			g.setColor(5318656);
			g.drawRoundRect(130, 30 + place * 104, 100, 100, 8, 8);
			g.drawRoundRect(234, 30 + place * 104, 445, 100, 8, 8);
		}
		for (int row = 0; row < slots.length; ++row)
		{
			if (!slots[row].hidden)
			{
				slots[row].paint(g);
				// Count drawn as sold/stock.
				font.drawText(g, 1, sold(row) + "/" + stock(row), 226, slots[row].y + 94, 2);
			}
		}
		int index = ImageRegistry.indexOf(coinImage >> 24, coinImage & 16777215);
		if (index != -1)
		{
			Image coin = (Image) ImageRegistry.resources.elementAt(index);
			g.drawImage(coin, 130, 380, 0);
			font.drawText(g, 0, "" + money, 140 + coin.getWidth(), 380 + coin.getHeight(), 1);
		}
	}
	
	// 
	// Key routines
	// 
	
	public boolean keyPressed(int key)
	{
		// While the dialog is open it takes every key.
		if (parent != null)
		{
			return parent.keyPressed(key);
		}
		if (key == 2 || key == 3)
		{
			moveCursor(cursorRow, cursorColumn + (key == 2 ? -1 : 1));
		}
		if (key == 4 || key == 5)
		{
			moveCursor(cursorRow + (key == 4 ? -1 : 1), cursorColumn);
		}
		return true;
	}
	
	public boolean fireKey(int key)
	{
		if (parent != null)
		{
			return parent.fireKey(key);
		}
		if (key == 6)
		{
			focused().activate();
		}
		if (key == 1)
		{
			// Child 2 is back.
			childAt(2).activate();
		}
		return true;
	}
	
	// 
	// Touch routines
	// 
	
	public boolean pointerPressed(int localX, int localY)
	{
		// Drag start is recorded even while the dialog is open.
		lastDragY = localY;
		if (parent == null)
		{
			for (int row = 0; row < slots.length; ++row)
			{
				if (!slots[row].hidden)
				{
					slots[row].pointerPressed(localX, localY);
				}
			}
		}
		return super.pointerPressed(localX, localY);
	}
	
	public boolean pointerReleased(int localX, int localY)
	{
		if (parent == null)
		{
			for (int row = 0; row < slots.length; ++row)
			{
				if (!slots[row].hidden)
				{
					slots[row].pointerReleased(localX, localY);
				}
			}
		}
		return super.pointerReleased(localX, localY);
	}
	
	// Drag over the rows to scroll them
	public boolean pointerDragged(int localX, int localY)
	{
		// Scrolls only over the rows (y < 346) and past half a row (104 / 2 = 52), one row per
		// step.
		if (parent == null && localY < 346 && Math.abs(localY - lastDragY) > 52)
		{
			int step = localY < lastDragY ? 1 : -1;
			// Keeps ROWS rows filled, so with ROWS or fewer rows in stock the list does not
			// scroll.
			if (scrollOffset + step >= 0 && scrollOffset + step + ROWS <= shown)
			{
				scrollOffset += step;
				layout();
			}
			lastDragY = localY;
		}
		return super.pointerDragged(localX, localY);
	}
}
