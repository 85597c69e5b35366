/*
 * Moves, blinks and drops a small sprite, keeping positions and timers in fixed point with 11
 * fractional bits, so 2048 is one pixel or one second. setState sets visibility and motion for a
 * state code, and moveTo starts a move whose end time comes from distance and speed. update(long)
 * advances the move, the state 5 drop and the state 0 lifetime, and calls listener when a move or
 * lifetime ends. setPosition keeps the whole-pixel x and y in step with posX, posY and the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// A tiny moving sprite
// 
public final class Sprite extends Building
{
	// Drawable sprite
	private Animation view;
	GameScreen2 listener;
	// State control
	protected byte state;
	// Coordinates
	int x, y;
	// Motion control
	private boolean moving = false;
	private int pauseTime = 0;
	private int arrivalTime = -1;
	private boolean visible = true;
	private int dirX, dirY;
	private int speed;
	// View type, target and time-to-live data
	protected byte viewType;
	protected int targetIndex = -1;
	/**
	 * 12 seconds; counts down only in state 0, and the sprite blinks once it is under 2 seconds
	 * (4096).
	 */
	private int lifetime = 24576;
	private int blinkTimer = 0;
	boolean active = false;
	// Packed image ids (group << 24 | index) drawn while falling
	int imageId;
	int altImageId;
	// Falling code
	private int velY = 0;
	private int baseY = 0;
	
	public Sprite(int id, int viewType)
	{
		super(id);
		speed = 400;
		this.viewType = (byte)viewType;
	}
	
	public final boolean isFalling()
	{
		if (state == 5)
		{
			return true;
		}
		return false;
	}
	
	// Set the movement direction
	public final void moveTo(int[] boundaries, int slot, int directionX,
			int directionY, int waitTime)
	{
		int timeX, timeY;
		timeX = timeY = 0;
		targetIndex = slot;
		dirX = directionX;
		dirY = directionY;
		moving = true;
		pauseTime = waitTime;
		if (directionX != 0)
		{
			int distance = Math.abs(boundaries[0] - (x + width / 2));
			// Seconds to arrive, in fixed point: distance 100 with directionX 2048 and speed 400
			// gives 419430400 / 819200 = 512, a quarter of a second.
			timeX = (int) ((((long) distance << 11) << 11) / (Math.abs(directionX) * speed));
		}
		if (directionY != 0)
		{
			int distance = Math.abs(boundaries[1] - (y + height / 2));
			timeY = (int) ((((long) distance << 11) << 11) / (Math.abs(directionY) * speed));
		}
		// The earlier axis wins; with directionX 0 the Y time is used, and with both zero the move
		// ends on the first tick after any wait.
		arrivalTime = directionX != 0 && (directionY == 0 || timeX < timeY) ? timeX : timeY;
	}
	
	// 
	// System override methods
	// 
	
	// Set the boundaries
	public final void setBounds(int[] bounds)
	{
		posX = bounds[0] << 11;
		posY = bounds[1] << 11;
		x = bounds[0];
		y = bounds[1];
		width = bounds[2];
		height = bounds[3];
	}
	
	// Set the updated coordinates
	public final void update()
	{
		
	}
	
	// Reset to the default coordinates
	public final void reset()
	{
		
	}
	
	// Paint the object
	public final void paint(Graphics object)
	{
		if (visible && state != 2)
		{
			if (state == 5)
			{
				// While dropping, the first image is drawn centred just above the sprite's top,
				// and the second is centred with its middle on the bottom edge of the starting
				// position.
				Image image = (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(imageId >> 24, imageId & 0xFFFFFF));
				Image layer = (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(altImageId >> 24, altImageId & 0xFFFFFF));
				object.drawImage(image, x + (width - image.getWidth()) / 2,
						y - image.getHeight(), 0);
				object.drawImage(layer, x + (width - layer.getWidth()) / 2,
						baseY + height - layer.getHeight() / 2, 0);
			}
			if (view != null)
			{
				view.paint(object);
			}
		}
	}
	
	// Return the center coordinates
	public final int[] getCenter()
	{
		return new int[] {x + width / 2, y + height / 2};
	}
	
	// Move the sprite to another position
	public final void setPosition(int destX, int destY)
	{
		x = destX;
		y = destY;
		posX = x << 11;
		posY = y << 11;
		if (view != null)
		{
			view.setPosition(x, y);
		}
	}
	
	// Set the Sprite view
	public final void setView(Animation newView)
	{
		view = newView;
		view.setPosition(x, y);
		view.setFrame(viewType);
	}
	
	// Test if the sprite overlaps the given area
	public final boolean overlaps(int destX, int destY, int w, int h)
	{
		// Calculate the intersection
		if (Math.abs((x + width / 2) - destX) < (w + width) / 2
				&& Math.abs((y + height / 2) - destY) < (h + height) / 2)
		return true;
		return false;
	}
	
	// Set the state of this sprite
	public final void setState(int interactionState)
	{
		// States 1, 3 and 4 show and move the sprite, 2 hides it and makes update return early,
		// and 5 starts the drop.
		state = (byte)interactionState;
		switch (state)
		{
			case 0:
				visible = true;
				moving = false;
			break;
			case 1:
			case 3:
			case 4:
				visible = true;
				moving = true;
			break;
			case 2:
				visible = false;
				moving = false;
			break;
			case 5:
				visible = true;
				// velY is the offset from baseY in fixed point; it starts at -240 pixels, so the
				// sprite jumps up at once.
				velY = -491520;
				baseY = y;
				setPosition(x, baseY + (velY >> 11));
			break;
		}
	}
	
	// 
	// Motion driver
	// 
	
	// Tick the interactions
	public final void update(long delta)
	{
		if (state == 2)
		{
			return;
		}
		if (state == 5)
		{
			// The offset shrinks by 50 pixels a second, so the drop back takes 4.8 seconds; once
			// it passes baseY the state becomes 0 and lifetime starts counting.
			velY = (int)(velY + 50L * (delta << 11) / 1000L);
			setPosition(x, baseY + (velY >> 11));
			if (velY > 0)
				state = 0;
		}
		if (moving)
		{
			// While a wait remains, the sprite is hidden and does not move; the tick after the
			// wait falls below zero shows it and starts moving.
			if (pauseTime > 0)
			{
				pauseTime = (int)(pauseTime - (delta << 11) / 1000L);
				visible = false;
				return;
			}
			else if (pauseTime < 0)
			{
				visible = true;
				pauseTime = 0;
			}
			arrivalTime = (int)(arrivalTime - (delta << 11) / 1000L);
			if (arrivalTime <= 0) // Stop condition
			{
				// State 4 ends in removeUnit, and other moving states in collectEnemy with the
				// slot given to moveTo; moving is not cleared here.
				if (state == 4)
				{
					listener.removeUnit(0, -1, id);
				}
				else
				{
					listener.collectEnemy(id, targetIndex);
				}
			}
			else
			{
				// With dirX 2048, speed 400 and 250 ms, the step is 204800, or 100 pixels,
				// matching the moveTo example.
				posX = (int)(posX + dirX * speed * delta / 1000L);
				posY = (int)(posY + dirY * speed * delta / 1000L);
				x = posX >> 11;
				y = posY >> 11;
				if (view != null)
				{
					view.setPosition(x, y);
				}
			}
		}
		if (state == 0)
		{
			lifetime = (int)(lifetime - (delta << 11) / 1000L);
			if (lifetime < 4096 && lifetime > 0)
			{
				if (blinkTimer < 0)
				{
					if (visible)
					{
						blinkTimer = 204;
					}
					else
					{
						blinkTimer = 409;
					}
					visible = !visible;
				}
				else
				{
					blinkTimer = (int)(blinkTimer - (delta << 11) / 1000L);
				}
			}
			if (lifetime <= 0)
			{
				if (listener != null)
				{
					listener.removeUnit(0, -1, id);
				}
			}
		}
	}
	
	// Pointer was pressed
	public final boolean pointerPressed(int localX, int localY)
	{
		// The hit area is twice the sprite's size around its centre; any hit claims the event, but
		// only states 0 and 5 report a tap.
		if (Math.abs((x + width / 2) - localX) < width
				&& Math.abs((y + height / 2) - localY) < height)
		{
			if (listener != null && (state == 0 || state == 5))
			{
				listener.onTap(id);
			}
			return true;
		}
		return false;
	}
	
	// Pointer was dragged
	public final boolean pointerDragged(int localX, int localY)
	{
		return true;
	}
	
	// Pointer was released
	public final boolean pointerReleased(int localX, int localY)
	{
		return true;
	}
	
	// Key was pressed
	public final boolean keyPressed(int key)
	{
		return true;
	}
	
	// Key was fired
	public final boolean fireKey(int key)
	{
		if (listener != null && (state == 0 || state == 5))
		{
			listener.onTap(id);
		}
		return true;
	}
}
