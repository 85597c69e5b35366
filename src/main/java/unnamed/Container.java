/*
 * Holds child Buildings in a Vector with a parallel Vector of four-slot navigation links, and
 * tracks one focused child by index. update adds the container's x and y to each child's drawing
 * and hit coordinates, and reset subtracts them, so the two calls must come in pairs; nested
 * containers repeat this, so offsets stack. A container attached with setParent takes key and
 * pointer events with or instead of the children, and it is drawn through paintParent. moveFocus
 * follows the links and scrolls by scrollStep to keep the new focus inside the container.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 
// Containers hold child Buildings, keep track of the focused child
// and pass drawing and input on to them
// 
public class Container extends Building
{
	// Link to the parent container
	public Container parent;

	// Pointer input flag
	private boolean inputEnabled = true;
	
	// Inner Buildings
	public Vector children = new Vector();
	// Focus navigation links
	private Vector navLinks = new Vector();
	/**
	 * Index into both children and navLinks; -1 means none, and update gives focus to the first
	 * selectable, unlocked child while it is -1.
	 */
	public int focusIndex = -1;
	
	/**
	 * Pixels moved per scroll; moveFocus scrolls only when this is above zero.
	 */
	public int scrollStep = 0; // scrollbar step unit
	public boolean wrapAround = false;
	
	public Container(int id, InputListener listener)
	{
		super(id);
		inputListener = listener;
		parent = null;
	}
	
	// Attach the container
	public final void setParent(Container screen)
	{
		// Detaching first runs reset on the old container, which undoes its offsets before update
		// adds the new container's x and y to its own children.
		if (parent != null)
		detachParent();
		parent = screen;
		parent.update();
	}
	
	// Detach the container from its screen
	public final void detachParent()
	{
		if (parent != null)
		{
			parent.reset();
			parent = null;
		}
	}
	
	// Unfocus whatever is in focus
	public final void clearFocus()
	{
		if (focusIndex > -1)
		{
			childAt(focusIndex).setActive(false);
			focusIndex = -1;
		}
	}
	
	// Add an element
	public final void addChild(Building object)
	{
		// Slot 1 of each link is the previous child and slot 3 the next; slots 0 and 2 stay -1.
		// Both indices are clamped at 0: adding a third child gives lastIndex 1 and newIndex 2,
		// and child 1's next link becomes 2.
		int lastIndex = children.size() - 1;
		if (lastIndex > 0) {} else
		{
			lastIndex = 0;
		}
		children.addElement(object);
		object.inputListener = inputListener;
		object.parent = this;
		int newIndex = children.size() - 1;
		if (newIndex > 0) {} else
		{
			newIndex = 0;
		}
		if (wrapAround)
		{
			// Wrapping: the new child's next link is child 0, and child 0's previous link is the
			// new child.
			navLinks.addElement(new int[] {-1, lastIndex, -1, 0});
			((int[])navLinks.elementAt(0))[1] = newIndex;
		}
		else
		{
			// No wrapping: the new child's next link and child 0's previous link point to
			// themselves, which moveFocus treats as no move.
			navLinks.addElement(new int[] {-1, lastIndex, -1, newIndex});
			((int[])navLinks.elementAt(0))[1] = 0;
		}
		((int[])navLinks.elementAt(lastIndex))[3] = newIndex;
	}
	public final void add(Building object) { addChild(object); }
	
	// 
	// Handle links
	// 
	
	// Update global positions
	public void update()
	{
		for (int index = 0; index < children.size(); ++index)
		{
			Building child = (Building)children.elementAt(index);
			if (child.selectable && focusIndex == -1 && !child.locked)
			{
				focusIndex = index;
				child.setActive(active);
			}
			if (child.locked)
			{
				child.setActive(true);
			}
			// Moves the child to global coordinates; a nested Container's update then adds its
			// own, now global, x and y to its children.
			child.x += x;
			child.y += y;
			child.hitX += x;
			child.hitY += y;
			child.update();
		}
		updateVisibility();
	}
	
	// Restore virtual positions
	public void reset()
	{
		for (int index = 0; index < children.size(); ++index)
		{
			Building child = (Building)children.elementAt(index);
			// The child resets first, while its coordinates are still global, so nested offsets
			// come off in reverse order.
			child.reset();
			child.x -= x;
			child.y -= y;
			child.hitX -= x;
			child.hitY -= y;
		}
	}
	
	// Set the focus to the specified element
	public final void setFocus(int newIndex)
	{
		if (newIndex > -1 && newIndex < children.size() && newIndex != focusIndex)
		{
			if (focusIndex != -1)
			{
				((Building)children.elementAt(focusIndex)).setActive(false);
			}
			focusIndex = newIndex;
			((Building)children.elementAt(focusIndex)).setActive(true);
		}
	}
	
	// Get the specified child
	public final Building childAt(int index)
	{
		if (index > -1 && index < children.size())
		{
			return (Building)children.elementAt(index);
		}
		return null;
	}
	public final Building getChild(int index) { return childAt(index); }
	
	// 
	// System methods
	// 
	
	// Set the active flag
	public final void setActive(boolean flag)
	{
		active = flag;
		if (focusIndex != -1 && focusIndex < children.size())
		{
			((Building)children.elementAt(focusIndex)).setActive(flag);
		}
	}
	
	// Set the selectable flag
	public final void setSelectable(boolean flag)
	{
		selectable = flag;
		for (int index = 0; index < children.size(); ++index)
		{
			((Building)children.elementAt(index)).selectable = flag;
		}
	}
	
	// Set the hidden flag
	public final void setHidden(boolean flag)
	{
		hidden = flag;
		int index = -1;
		do
		{
			++index;
			if (index >= children.size())
			{
				return;
			}
			((Building)children.elementAt(index)).setHidden(flag);
		}
		while (true);
	}
	
	// Set the inactive flag
	public final void setInactive(boolean flag)
	{
		inactive = flag;
		for (int index = 0; index < children.size(); ++index)
		{
			((Building)children.elementAt(index)).setInactive(inactive);
		}
	}
	
	// Set the visibility of the child objects
	private void updateVisibility()
	{
		for (int index = 0; index < children.size(); ++index)
		{
			Building child = (Building)children.elementAt(index);
			// A child counts as shown only when it lies fully inside the container's vertical
			// span: with y 100 and height 200, a child at y 250 of height 60 ends at 310 and is
			// made inactive, so paint skips it.
			if (child.y >= y
					&& child.y + child.height <= y + height)
			{
				child.setInactive(false);
			}
			else
			{
				child.setInactive(true);
			}
			if (child instanceof Container)
			(((Container)child)).updateVisibility();
		}
	}
	
	// Scroll back
	private void scrollBack()
	{
		for (int index = 0; index < children.size(); ++index)
		{
			((Building)children.elementAt(index)).y -= scrollStep;
			if (children.elementAt(index) instanceof Container)
			(((Container)children.elementAt(index))).scrollBack();
		}
		updateVisibility();
	}
	
	// Scroll forward
	private void scrollForward()
	{
		for (int index = 0; index < children.size(); ++index)
		{
			((Building)children.elementAt(index)).y += scrollStep;
			if (children.elementAt(index) instanceof Container)
			(((Container)children.elementAt(index))).scrollForward();
		}
		updateVisibility();
	}
	
	// Move the focus in the selected direction
	public final boolean moveFocus(int direction)
	{
		if (focusIndex == -1)
		{
			return false;
		}
		boolean focusFound = false;
		// Caps the search at one step more than the child count, so a ring of unselectable
		// children still ends; an out-of-range link zeroes it at once.
		int bound = children.size() + 1;
		int index = focusIndex;
		((Building)children.elementAt(focusIndex)).setActive(false);
		Building found;
		do
		{
			focusIndex = ((int[])navLinks.elementAt(focusIndex))[direction];
			if (focusIndex > -1 && focusIndex < children.size())
			{
				found = (Building)children.elementAt(focusIndex);
			}
			else
			{
				found = null;
				bound = 0;
			}
		}
		while (bound-- > 0 && !found.selectable);
		// Landing back on the start counts as no move; the old focus is restored and false is
		// returned.
		if (found != null && found.selectable && focusIndex != index)
		{
			found.setActive(true);
			if (scrollStep > 0)
			{
				// Scroll until the found child fits: children move down while its top is above the
				// container and up while its bottom is below.
				while (found.y < y)
				{
					scrollForward();
					updateVisibility();
				}
				while (found.y + found.height > y + height)
				{
					scrollBack();
					updateVisibility();
				}
			}
			focusFound = true;
		}
		else
		{
			focusIndex = index;
			((Building)children.elementAt(index)).setActive(true);
		}
		return focusFound;
	}
	
	// 
	// Paint routines
	// 
	
	public void paint(Graphics object)
	{
		if (children != null)
		{
			for (int index = 0; index < children.size(); ++index)
			{
				Building child = (Building)children.elementAt(index);
				if (child.inactive || child.hidden)
				{
				}
				else
				{
					child.paint(object);
				}
			}
		}
	}
	
	public void paintParent(Graphics object)
	{
		if (parent != null)
		{
			parent.paint(object);
			parent.paintParent(object);
		}
	}
	
	// 
	// Key routines
	// 
	
	public boolean keyPressed(int key)
	{
		boolean flag = false;
		if (focusIndex != -1)
		{
			// The focused child sees the key first, then the attached container; a claim by either
			// stops focus movement.
			flag = ((Building)children.elementAt(focusIndex)).keyPressed(key);
		}
		if (parent != null)
		{
			flag |= parent.keyPressed(key);
		}
		// Move the focus with the direction keys
		if (!flag)
		{
			// Unclaimed keys 2 and 4 move to the previous link, and 3 and 5 to the next; the key
			// counts as handled even if no move happens.
			if (key == 2 || key == 4)
			{
				moveFocus(1);
				flag = true;
			}
			if (key == 3 || key == 5)
			{
				moveFocus(3);
				flag = true;
			}
		}
		return flag;
	}
	
	public boolean fireKey(int key)
	{
		boolean flag = false;
		if (parent != null)
		{
			flag = parent.fireKey(key);
		}
		if (focusIndex == -1)
		return false;
		// The attached container goes first; otherwise the focused child is activated when
		// pressable, or for key 6 in any case.
		if (!flag && focusIndex != -1
				&& (((Building)children.elementAt(focusIndex)).pressable
				|| key == 6))
		{
			((Building)children.elementAt(focusIndex)).activate();
			flag = true;
		}
		return flag;
	}
	
	// 
	// Touch routines
	// 
	
	public boolean pointerPressed(int localX, int localY)
	{
		boolean found = false; // indicates that the event is processed
		// Children are searched only when nothing is attached, as inputEnabled is never changed in
		// this class; the search stops at the first child that claims the press and is unlocked
		// with focusOnTouch set.
		if (parent == null || !inputEnabled)
		{
			// Search for a hit in children
			for (int index = -1; ++index < children.size() && !found;)
			{
				Building child = (Building)children.elementAt(index);
				if (!child.selectable || child.inactive || child.hidden)
				{
				}
				else
				{
					if (child.pointerPressed(localX, localY))
					{
						if (!child.locked && focusOnTouch)
						{
							child.setActive(true);
							found = true;
						}
					}
					else
					// Unfocus this child
					child.setActive(false);
				}
			}
		}
		if (parent != null && !found)
		{
			// Search for a hit in parent
			found = parent.pointerPressed(localX, localY);
		}
		return found;
	}
	
	public boolean pointerDragged(int localX, int localY)
	{
		boolean found = false;
		if (parent == null || !inputEnabled)
		{
			// Search for a hit in children
			for (int index = -1; ++index < children.size();)
			{
				Building child = (Building)children.elementAt(index);
				if (!child.selectable || child.inactive || child.hidden)
				{
				}
				else
				{
					found |= child.pointerDragged(localX, localY);
				}
			}
		}
		if (parent != null && !found)
		{
			// Search for a hit in parent
			found = parent.pointerDragged(localX, localY);
		}
		return found;
	}
	
	public boolean pointerReleased(int localX, int localY)
	{
		boolean found = false;
		if (parent == null || !inputEnabled)
		{
			// Search for a hit in children
			for (int index = 0; index < children.size();)
			{
				// Every eligible child is checked, with no early stop; each hit, unlocked child is
				// deactivated and then has activate() called on it.
				Building child = (Building)children.elementAt(index);
				if (!child.selectable || child.inactive || child.hidden)
				{
				}
				else
				{
					if (child.pointerReleased(localX, localY))
					{
						if (!child.locked)
						{
							// Unfocus pressed child and activate it
							child.setActive(false);
							child.activate();
							found = true;
						}
					}
					else
					{
						// Unfocus not released child
						child.setActive(false);
					}
				}
				++index;
			}
		}
		if (parent != null && !found)
		{
			// Search for a hit in parent
			found = parent.pointerReleased(localX, localY);
		}
		return found;
	}
}
