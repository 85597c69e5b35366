package unnamed;

import javax.microedition.lcdui.Graphics;

// 
// An actor that moves toward its target sprite, taps it on contact
// and spawns an effect whenever its cooldown runs out
// 
public final class ChaserSprite extends Actor
{
	// The chased sprite
	Sprite target = null;
	
	public ChaserSprite(int id)
	{
		super(id, 5);
		// Chasing speed
		speed = 80;
	}
	
	// Paint itself
	public final void paint(Graphics object)
	{
		super.paint(object);
	}
	
	// Tick by the elapsed time
	public final void update(long time)
	{
		super.update(time);
		if (paused || dead)
		{
			return;
		}
		// Spawn an effect when the cooldown runs out
		if (delay < 0)
		{
			delay = 0;
			if (listener != null)
			{
				listener.showNode(5, x + width / 2, y + height / 2, false);
			}
		}
		if (target != null)
		{
			// Hit the target
			area = Actor.defaultArea;
			// Contact means the target overlaps a 4x4 box around this sprite's center; it is
			// tested every tick.
			if (listener != null && target.overlaps(x + width / 2, y + height / 2, 4, 4))
			{
				listener.onTap(target.id);
			}
		}
	}
	
	// Lock on the target
	public final void setTarget(Sprite monster)
	{
		target = monster;
		// The monster must not be null, because its center is read at once.
		int[] coord = target.getCenter();
		int distanceX = Math.abs((x + width / 2) - coord[0]);
		int distanceY = Math.abs((y + height / 2) - coord[1]);
		// Clamped to at least 1 so the divisions below never divide by zero when both centers
		// coincide.
		int distance = Math.max(1, MathUtil.sqrt(distanceX * distanceX + distanceY * distanceY));
		// Direction is a unit vector in 11-bit fixed point: a target 30 px right and 40 px down
		// gives distance 50, dirX 30*2048/50 = 1228 and dirY 1638.
		dirX = ((coord[0] << 11) - ((x + width / 2) << 11)) / distance;
		dirY = ((coord[1] << 11) - ((y + height / 2) << 11)) / distance;
		angle = toAngle(dirX);
		state = getAttackState();
		reset();
	}
	
	// Forget the target when the given object is gone
	public final void onTargetGone(int gameObjectId)
	{
		// Drop the target if it is the given object
        if (target != null && target.id == gameObjectId)
        {
            target = null;
        }
	}
}
