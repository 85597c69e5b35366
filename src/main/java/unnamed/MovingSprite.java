package unnamed;

import javax.microedition.lcdui.Graphics;

// 
// A wild animal: it roams for a while and then leaves, unless it is caged
// by taps (or by a dog); a caged animal is collected with one more tap
// 
public final class MovingSprite extends Actor
{
	// Cage overlay, one frame per tap
	private Animation cage;
	private int taps = 0;
	// State flags
	boolean grounded, thrown, leaving, claimed;
	// Vertical position, watched while leaving
	int offsetY;
	// Time left before leaving (<< 11 seconds)
	private int lifetime = 20 << 11;
	
	public MovingSprite(int id, int type)
	{
		super(id, type);
		speed = 25;
	}
	
	public final void setCage(Animation cage, int index)
	{
		this.cage = cage;
	}
	
	// Cage or free the animal
	public final void setGrounded(boolean caged)
	{
		grounded = caged;
		attacking = !caged;
		if (caged)
		{
			// Caged from outside (a dog), the full cage shows at once.
			taps = cage.frameCount;
		}
	}
	
	// A dog has been sent after it
	public final void claim()
	{
		claimed = true;
	}
	
	// Tick by the elapsed time
	public final void update(long time)
	{
		// A caged or leaving animal does not age, so lifetime runs only while it roams free.
		if (!grounded && !leaving)
		{
			// Milliseconds into << 11 seconds: 500 ms takes 1024 off; the start value 20 << 11
			// lasts 20 seconds.
			lifetime -= (time << 11) / 1000L;
			if (lifetime < 0)
			{
				// Walk off the top of the screen; a dog chasing it gives up
				leaving = true;
				listener.notifyMobileTowers(id);
				// A new array replaces area with its second entry at -100 << 11 and the others
				// kept; push(0, -2048) points straight up.
				area = new int[] {area[0], -100 << 11, area[2], area[3]};
				push(0, -2048);
			}
		}
		super.update(time);
		offsetY = y;
		cage.setPosition(x + (width - cage.width) / 2, y + (height - cage.height) / 2);
	}
	
	// Paint the animal and its cage
	public final void paint(Graphics g)
	{
		super.paint(g);
		if (taps > 0)
		{
			// taps counts from 1, frames from 0.
			cage.setFrame(taps - 1);
			cage.paint(g);
		}
	}
	
	// Tapped: build the cage, or collect the caged animal
	public final boolean pointerReleased(int localX, int localY)
	{
		if (!grounded)
		{
			// Each tap adds one cage frame; the tap that reaches frameCount cages it.
			setGrounded(++taps >= cage.frameCount);
			return false;
		}
		return listener.placeMobile(id, localX, localY, CommandHandler.mobileEnemyType[type]);
	}
}
