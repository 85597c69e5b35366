package unnamed;

// 
// An actor that chases a wild animal and cages it on contact
// 
public final class Mobile extends Actor
{
	// The chased animal
	MovingSprite target = null;
	
	public Mobile(int id)
	{
		super(id, 4);
		speed = 80;
	}
	
	// Tick by the elapsed time
	public final void update(long time)
	{
		super.update(time);
		if (delay < 0)
		{
			// Back to 0, so the node is shown once each time delay drops below zero.
			delay = 0;
			if (listener != null)
			{
				listener.showNode(4, x + width / 2, y + height / 2, false);
			}
		}
		if (target != null)
		{
			// Cage the target, or follow it as it moves
			if (target.intersects(x + width / 2, y + height / 2, 4, 4))
			{
				target.setGrounded(true);
			}
			else
			{
				// Aiming again every tick keeps the chase on a moving target.
				setTarget(target);
			}
		}
	}
	
	// Lock on the target
	public final void setTarget(MovingSprite animal)
	{
		target = animal;
		int[] coord = target.getCenter();
		int distanceX = Math.abs((x + width / 2) - coord[0]);
		int distanceY = Math.abs((y + height / 2) - coord[1]);
		int distance = MathUtil.sqrt(distanceX * distanceX + distanceY * distanceY);
		// Direction scaled by 2048: a target 30 right and 40 below (distance 50) gives push(1228,
		// 1638).
		push(((coord[0] << 11) - ((x + width / 2) << 11)) / distance,
				((coord[1] << 11) - ((y + height / 2) << 11)) / distance);
	}
	
	// Forget the target when the given object is gone
	public final void onTargetGone(int gameObjectId)
	{
		if (target != null && target.id == gameObjectId)
		{
			target = null;
		}
	}
}
