package unnamed;

import javax.microedition.lcdui.Graphics;

// 
// An upgradable building on the farm: a workshop lot or one of the
// well, warehouse, truck and plane, with an upgrade button
// 
public class Slot extends Building
{
	// Upgrade table row, layout row and current level
	public int type, lane;
	public byte level;
	// Drawable and callback
	public Animation icon;
	public GameScreen2 listener;
	// Upgrade button
	public MenuItem badge;
	public boolean showBadge;
	// Fixed-point position
	int fixedX, fixedY;
	
	public Slot(int id, int type, int level)
	{
		super(id);
		this.type = type;
		this.level = (byte)level;
	}
	
	public final void setIcon(Animation newIcon)
	{
		icon = newIcon;
		width = icon.width;
		height = icon.height;
	}
	
	public final void setButton(MenuItem button)
	{
		badge = button;
	}
	
	// Place the slot at a row of the slot layout
	public void setSlotIndex(int index)
	{
		lane = index;
		x = CommandHandler.slotLayout[index][0];
		// The layout gives the bottom edge, so the icon stands on that line; setIcon must come
		// first for height.
		y = CommandHandler.slotLayout[index][1] - height;
		icon.setPosition(x, y);
		badge.setPosition(CommandHandler.slotLayout[index][2], CommandHandler.slotLayout[index][3]);
	}
	
	// Raise the level by the given amount (0 clears it)
	public void upgrade(int amount)
	{
		// An amount of 0 or less resets the level to 0; the byte cast wraps past 127.
		level = (byte)(amount > 0 ? level + amount : 0);
		showBadge = false;
		listener.start(id, lane, level);
	}
	
	// Offer the next level when it can be paid
	public void update(long time)
	{
		// Shown for levels 1 to length - 1 only; the cost of the next level is in row level - 1,
		// so level 1 pays upgradeTable[type][0][0].
		showBadge = level > 0 && level < CommandHandler.upgradeTable[type].length
				&& GameScreen2.coins >= CommandHandler.upgradeTable[type][level - 1][0];
	}
	
	// Paint the slot and its button
	public void paint(Graphics g)
	{
		icon.paint(g);
		if (showBadge)
		{
			badge.paint(g);
		}
	}
	
	// Return the center coordinates
	public final int[] getPosition()
	{
		return new int[] {x + width / 2, y + height / 2};
	}
	
	// Pointer was pressed
	public boolean pointerPressed(int localX, int localY)
	{
		// The button is tested before the slot, so it takes a press inside the slot.
		if (showBadge && badge.pointerPressed(localX, localY))
		{
			return true;
		}
		return localX >= x && localX < x + width && localY >= y && localY < y + height;
	}
	
	// Pointer was released: the button upgrades, the slot reports a tap
	public boolean pointerReleased(int localX, int localY)
	{
		if (showBadge && badge.pointerReleased(localX, localY))
		{
			upgrade(1);
			// false, so an upgrade tap is not also reported as a tap on the slot.
			return false;
		}
		return localX >= x && localX < x + width && localY >= y && localY < y + height;
	}
}
