/*
 * Holds an element's position, size, separate touch rectangle and state flags, and gives
 * subclasses empty hooks to override. The public input entry points pass straight to on* hooks
 * that report the event as unhandled (false), and activate sends the parent's id (or -1 with no
 * parent) plus the element's own id to its listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Base of every drawable and touchable element
public class Building {
	public int id, x, y, width, height, hitX, hitY, hitWidth, hitHeight, posX, posY;
	public boolean selectable = true, enabled = true, active, hidden, inactive, locked, pressable, focusOnTouch, modal, opaque, pinned, visible = true;
	public Container parent;
	public InputListener inputListener;

	public Building(int id) { this.id = id; }

	/**
	 * Sets the drawn bounds and the touch area together from {x, y, width, height}; call
	 * setTouchArea afterwards to give a different hit rectangle.
	 */
	public void setBounds(int[] b) { x = hitX = b[0]; y = hitY = b[1]; width = hitWidth = b[2]; height = hitHeight = b[3]; }
	public void setTouchArea(int[] b) { hitX = b[0]; hitY = b[1]; hitWidth = b[2]; hitHeight = b[3]; }
	public void setActive(boolean b) { active = b; }
	/**
	 * Selectable and enabled always change as a pair here, so setFocusable and setEnabled below
	 * act identically.
	 */
	public void setSelectable(boolean b) { selectable = enabled = b; }
	public void setFocusable(boolean b) { setSelectable(b); }
	public void setEnabled(boolean b) { setSelectable(b); }
	public void setHidden(boolean b) { hidden = b; }
	public void setInactive(boolean b) { inactive = b; }
	/**
	 * Does nothing when no listener is set.
	 */
	public void activate() { if (inputListener != null) inputListener.handleCommand(parent == null ? -1 : parent.id, id); }

	public void update() {}
	public void reset() {}
	public void applyOffset() { update(); }
	public void removeOffset() { reset(); }
	public void start() {}
	public void stop() {}
	public void onEnter() {}
	public void onExit() {}
	public void paint(Graphics g) {}
	public void paintChildren(Graphics g) { paint(g); }

	public boolean keyPressed(int k) { return onKeyPressed(k); }
	public boolean fireKey(int k) { return onKeyReleased(k); }
	public boolean pointerPressed(int x, int y) { return onPointerPressed(x, y); }
	public boolean pointerDragged(int x, int y) { return onPointerDragged(x, y); }
	public boolean pointerReleased(int x, int y) { return onPointerReleased(x, y); }
	public boolean onKeyPressed(int k) { return false; }
	public boolean onKeyReleased(int k) { return false; }
	public boolean onPointerPressed(int x, int y) { return false; }
	public boolean onPointerDragged(int x, int y) { return false; }
	public boolean onPointerReleased(int x, int y) { return false; }
}
