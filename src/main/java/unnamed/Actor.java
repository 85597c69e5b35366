package unnamed;

import javax.microedition.lcdui.Graphics;

// 
// A farm creature that walks around the play area, bouncing off its bounds
// 
public abstract class Actor extends Building
{
	// Bounds shared by all actors (fixed-point x1, y1, x2, y2)
	public static int[] defaultArea;
	/**
	 * Per-actor bounds in the same fixed-point units as posX; setArea sets this and the shared
	 * defaultArea together.
	 */
	public int[] area;
	// Creature type, indexes the animation tables
	public int type;
	// Flags
	public boolean dead, held, paused;
	// Moving flag
	public boolean attacking = true;
	// Unit direction (<< 11), its angle and the direction state
	public int dirX, dirY;
	public int angle;
	public byte state;
	// One-shot timer (<< 11 seconds): fires once when it drops below 0
	public int delay = 2048;
	// Walking speed in pixels per second
	public int speed;
	// Packed image ref drawn under the creature
	public int baseImageRef;
	// Drawable and callback
	public Animation animation;
	public GameScreen2 listener;
	
	public Actor(int id, int type)
	{
		super(id);
		this.type = type;
		int direction = MathUtil.random() % 8192;
		dirX = MathUtil.cos(direction);
		dirY = MathUtil.sin(direction);
		// toAngle returns dirX unchanged, so only the sign of dirX picks the facing in
		// getAttackState.
		angle = toAngle(dirX);
		state = getAttackState();
	}
	
	public final void setBaseImage(int imageRef)
	{
		baseImageRef = imageRef;
	}
	
	public final void setArea(int[] bounds)
	{
		area = defaultArea = bounds;
	}
	
	public final void setAnimation(Animation newAnimation)
	{
		animation = newAnimation;
		// reset reads animation, so set it before calling setBounds or push.
		reset();
	}
	
	public final void setListener(GameScreen2 newListener)
	{
		listener = newListener;
	}
	
	// Set the boundaries
	public final void setBounds(int[] bounds)
	{
		super.setBounds(bounds);
		// 11 fraction bits: x = 10 becomes posX = 20480.
		posX = x << 11;
		posY = y << 11;
		animation.setPosition(x, y);
	}
	
	// Angle of a direction
	public final int toAngle(int directionX)
	{
		return directionX;
	}
	
	// Direction state: 2 = facing right, 6 = facing left
	public final byte getAttackState()
	{
		return (byte)(angle < 0 ? 6 : 2);
	}
	
	// Show the animation of the current state
	public final void reset()
	{
		animation.frames = CommandHandler.frameData[type][CommandHandler.frameInfo[type][state][0]];
		animation.transform = CommandHandler.frameInfo[type][state][1] == 1 ? 2 : 0;
		animation.setPosition(x, y);
	}
	
	// Turn to a new direction
	public final void push(int directionX, int directionY)
	{
		dirX = directionX;
		dirY = directionY;
		angle = toAngle(dirX);
		state = getAttackState();
		reset();
	}
	
	// Walk by the elapsed time
	public void update(long time)
	{
		if (delay > 0)
		{
			// Milliseconds to << 11 seconds: 500 ms takes 1024 off. Once at or below 0 the delay
			// stops counting.
			delay -= (time << 11) / 1000L;
		}
		if (attacking)
		{
			// Example: dirX 2048, speed 40 and time 50 ms add 4096, which is 2 pixels.
			posX = (int)(posX + dirX * speed * time / 1000L);
			posY = (int)(posY + dirY * speed * time / 1000L);
			// Flips only while heading further out, so an actor past the edge turns once, not
			// every frame.
			if (posX < area[0] && dirX < 0 || posX + (width << 11) > area[2] && dirX > 0)
			{
				push(-dirX, dirY);
			}
			if (posY < area[1] && dirY < 0 || posY + (height << 11) > area[3] && dirY > 0)
			{
				// Uses the dirX just set above, so at a corner both components flip.
				push(dirX, -dirY);
			}
			x = posX >> 11;
			y = posY >> 11;
		}
		// The animation keeps playing while the actor stands still.
		animation.setPosition(x, y);
		animation.update(time);
	}
	
	// Paint the creature
	public void paint(Graphics g)
	{
		if (!hidden)
		{
			animation.paint(g);
		}
	}
	
	// Return the center coordinates
	public final int[] getCenter()
	{
		return new int[] {x + width / 2, y + height / 2};
	}
	
	public final int[] getPosition()
	{
		return getCenter();
	}
	
	// Test if the creature overlaps the given area
	public final boolean intersects(int destX, int destY, int w, int h)
	{
		// Compares center distances, with the other area centered on (destX, destY); edges that
		// only touch do not count.
		if (Math.abs((x + width / 2) - destX) < (w + width) / 2
				&& Math.abs((y + height / 2) - destY) < (h + height) / 2)
		return true;
		return false;
	}
}
