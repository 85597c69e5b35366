package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// A shop row: an item icon, its price with a coin and the buy buttons
// 
public class Lane extends Container
{
	public int unit, unitType, itemHeight;
	// Item icon and its position inside the row
	private Animation icon;
	private int iconX, iconY;
	// Price, coin image ref and their x positions inside the row
	private int price, coinRef, textX, coinX;
	
	public Lane(int id, InputListener listener)
	{
		super(id, listener);
	}
	
	// Set the item icon (placed inside the row) and the item type
	public final void setIcon(Animation newIcon, int type)
	{
		icon = newIcon;
		// The icon's position at this call becomes its offset inside the row, so place the icon
		// first.
		iconX = icon.x;
		iconY = icon.y;
		unitType = type;
		// The frame is the item type.
		icon.setFrame(type);
	}
	
	public final void setPrice(int cost, int imageRef, int costX, int imageX)
	{
		price = cost;
		coinRef = imageRef;
		textX = costX;
		coinX = imageX;
	}
	
	// Move the row to a screen line (rows start at the shop's left column)
	public final void setTop(int top)
	{
		// Left edge is always 130, the column of BoardScreen's row boxes.
		x = 130;
		y = top;
	}
	
	// Paint the buttons, the icon and the price
	public final void paint(Graphics g)
	{
		super.paint(g);
		icon.setPosition(x + iconX, y + iconY);
		icon.paint(g);
		// The coin image must be loaded before painting.
		Image coin = (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(coinRef >> 24, coinRef & 0xFFFFFF));
		// Row 100 high with a coin 24 high draws the coin at y + 38.
		g.drawImage(coin, x + coinX, y + (height - coin.getHeight()) / 2, 0);
		BitmapFont font = BitmapFont.getInstance(-1);
		// A baseline of (height + ascent) / 2 centres the digits.
		font.drawText(g, 0, "" + price, x + textX, y + (height + font.getAscent(0)) / 2, 1);
	}
}
