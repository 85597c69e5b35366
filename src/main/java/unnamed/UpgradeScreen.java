package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 
// Help screen (container 21): pages turned by keys 2/3 or a horizontal drag.
// Children: backdrop, back button (0)
// 
public final class UpgradeScreen extends Container implements InputListener
{
	private Vector pages = new Vector();
	private int page = 0;
	private int bottom = 480;
	private int dragX = -1;
	
	public UpgradeScreen(InputListener listener)
	{
		super(21, listener);
	}
	
	public final void addPage(Container content)
	{
		pages.addElement(content);
	}
	
	// The page dots stand above this line
	public final void setBottom(int y)
	{
		bottom = y;
	}
	
	// The pages hold only pictures and texts: no commands
	public final void handleCommand(int containerId, int itemId)
	{
	}
	
	private void turnPage(int step)
	{
		// A turn past the first or last page is ignored, so page stays in 0 to size - 1.
		if (page + step >= 0 && page + step < pages.size())
		{
			page += step;
		}
	}
	
	// The screen becomes current: start on the first page
	public void update()
	{
		page = 0;
		super.update();
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		// With no pages only the backdrop and children are painted.
		if (page < pages.size())
		{
			((Container) pages.elementAt(page)).paint(g);
		}
		// Dots sit 24 pixels apart around x = 400: three pages put them at 370, 394 and 418.
		int left = 400 - pages.size() * 12;
		for (int index = 0; index < pages.size(); ++index)
		{
			// The current page's dot is white.
			g.setColor(index == page ? 16777215 : 5318656);
			g.fillArc(left + index * 24 + 6, bottom - 18, 12, 12, 0, 360);
		}
	}
	
	// 
	// Key routines
	// 
	
	public boolean keyPressed(int key)
	{
		if (parent == null && (key == 2 || key == 3))
		{
			turnPage(key == 2 ? -1 : 1);
			return true;
		}
		return super.keyPressed(key);
	}
	
	public boolean fireKey(int key)
	{
		if (parent == null && key == 1)
		{
			// childAt(1) is the back button, after the backdrop.
			childAt(1).activate();
			return true;
		}
		return super.fireKey(key);
	}
	
	// 
	// Touch routines
	// 
	
	public boolean pointerPressed(int localX, int localY)
	{
		dragX = localX;
		return super.pointerPressed(localX, localY);
	}
	
	public boolean pointerReleased(int localX, int localY)
	{
		// A drag over 40 pixels turns the page, leftward going forward; -1 means no press was
		// recorded.
		if (parent == null && dragX != -1 && Math.abs(localX - dragX) > 40)
		{
			turnPage(localX < dragX ? 1 : -1);
			dragX = -1;
			return true;
		}
		dragX = -1;
		return super.pointerReleased(localX, localY);
	}
}
