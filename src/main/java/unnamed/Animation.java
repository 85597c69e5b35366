package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// A frame animation cut from one sheet image
// 
public class Animation extends Building
{
	// Optional frame sequence (null = frame i is rect i)
	public int[] frames;
	// Position in the sequence and the rect drawn
	public int frame, frameId;
	public int transform;
	public int frameCount;
	// Timing
	public long elapsed, frameDelay;
	public boolean looping;
	// Packed sheet image ref (group << 24 | index) and the {x, y, w, h} of each frame
	private int imageRef;
	private int[][] rects;
	
	public Animation(int id, boolean looping)
	{
		super(id);
		this.looping = looping;
	}
	
	// Copy constructor: shares the sheet, starts its own playback
	public Animation(Animation src, int id)
	{
		super(id);
		imageRef = src.imageRef;
		// Sheet, rects and sequence are shared with src, not copied.
		rects = src.rects;
		frames = src.frames;
		frameCount = src.frameCount;
		frameDelay = src.frameDelay;
		looping = src.looping;
		transform = src.transform;
		width = src.width;
		height = src.height;
		setFrame(0);
	}
	
	// Set the sheet and its frame rectangles
	public final void setFrames(int imageRef, int[][] rects)
	{
		this.imageRef = imageRef;
		this.rects = rects;
		frameCount = rects.length;
		// Width and height come from the first rect only.
		width = rects[0][2];
		height = rects[0][3];
		setFrame(0);
	}
	
	// Jump to a frame
	public final void setFrame(int index)
	{
		frame = index;
		// Wraps the index into the sequence here, but update indexes frames directly.
		frameId = frames == null ? frame : frames[frame % frames.length];
		elapsed = 0L;
	}
	
	// Move the top-left corner
	public final void setPosition(int destX, int destY)
	{
		x = destX;
		y = destY;
	}
	
	// Advance by the elapsed time; returns true when a one-shot animation has ended
	public final boolean update(long time)
	{
		// A delay of 0 or less holds the frame and keeps the loop below from running forever.
		if (frameDelay <= 0L)
		{
			return false;
		}
		int length = frames == null ? frameCount : frames.length;
		elapsed += time;
		// Catches up on a long step: delay 100 ms and time 250 ms advance 2 frames and keep 50 ms.
		while (elapsed >= frameDelay)
		{
			elapsed -= frameDelay;
			if (++frame >= length)
			{
				if (!looping)
				{
					// A one-shot holds its last frame and returns true again on each later step
					// that passes a delay.
					frame = length - 1;
					frameId = frames == null ? frame : frames[frame];
					return true;
				}
				frame = 0;
			}
			frameId = frames == null ? frame : frames[frame];
		}
		return false;
	}
	
	// Paint the current frame
	public final void paint(Graphics g)
	{
		// The sheet must be loaded in ImageRegistry before painting.
		Image image = (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(imageRef >> 24, imageRef & 0xFFFFFF));
		int[] rect = rects[frameId % rects.length];
		g.drawRegion(image, rect[0], rect[1], rect[2], rect[3], transform, x, y, 0);
	}
	
	// Size of a frame
	public final int getFrameWidth(int index)
	{
		return rects[index % rects.length][2];
	}
	
	public final int getFrameHeight(int index)
	{
		return rects[index % rects.length][3];
	}
}
