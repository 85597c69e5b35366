package unnamed;

// 
// One particle of the goal burst (11-bit fixed-point values)
// 
final class Particle
{
	// Position
	int x, y;
	// Unit direction
	int dirX, dirY;
	// Speed in pixels per second
	int speed = 200;
	// Time to live and time before it starts to fall
	int life = 3 << 11;
	/**
	 * 1 << 10 is half a second in 11-bit fixed point; life 3 << 11 is three seconds.
	 */
	int fallDelay = 1 << 10;
	
	Particle(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
