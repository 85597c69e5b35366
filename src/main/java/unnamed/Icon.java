package unnamed;

import javax.microedition.lcdui.Graphics;

// 
// Icons are single static visual objects that take no input
// 
public final class Icon extends Building
{
	// Drawable object
	Animation sprite;
	GameScreen2 listener;
	
	// Effect data
	int life = 245760; // 120 << 11
	boolean playing = true;
	int frame = -1;
	int frameCount;
	
	// Screen coordinates
	int tileX, tileY;
	
	public Icon(int id)
	{
		super(id);
	}
	
	// 
	// System override methods
	// 
	
	// Set the boundaries
	public final void setBounds(int[] bounds)
	{
		// posX and posY hold 11-bit fixed-point copies: bounds x 10 gives posX 20480. tileX and
		// tileY stay in pixels.
		posX = bounds[0] << 11;
		posY = bounds[1] << 11;
		tileX = bounds[0];
		tileY = bounds[1];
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
		// While playing, the animation draws its current frame; otherwise the stored frame is
		// forced first.
		if (playing)
		{
			if (sprite != null)
			{
				sprite.paint(object);
			}
		}
		else if (sprite != null)
		{
			sprite.setFrame(frame);
			sprite.paint(object);
		}
	}
	
	// Return the center coordinates
	public final int[] getCenter()
	{
		// Uses tileX and tileY, which the empty update leaves unchanged when a container shifts x
		// and y.
		return new int[] {tileX + width / 2, tileY + height / 2};
	}
	
	// Icons take no input
	
	public final boolean pointerPressed(int localX, int localY)
	{
		// Icons never report a hit, so containers keep searching past them.
		return false;
	}
	
	public final boolean pointerDragged(int localX, int localY)
	{
		return false;
	}
	
	public final boolean pointerReleased(int localX, int localY)
	{
		return false;
	}
	
	public final boolean keyPressed(int key)
	{
		return false;
	}
	
	public final boolean fireKey(int key)
	{
		return false;
	}
}
