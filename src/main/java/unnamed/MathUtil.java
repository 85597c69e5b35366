package unnamed;

import java.util.Random;

// 
// Integer math helpers
// 
final class MathUtil
{
	private static Random random = new Random();
	
	// Non-negative random number
	static int random()
	{
		// Clearing the sign bit gives 0 to 2^31 - 1 for every input, including Integer.MIN_VALUE.
		return random.nextInt() & 0x7FFFFFFF;
	}
	
	// Integer square root
	static int sqrt(int value)
	{
		return (int)Math.sqrt(value);
	}
	
	// Sine and cosine scaled by 2048; a full turn is 8192
	static int sin(int angle)
	{
		// Angle 2048 is a quarter turn and gives 2048.
		return (int)(Math.sin(angle * Math.PI / 4096) * 2048);
	}
	
	static int cos(int angle)
	{
		return (int)(Math.cos(angle * Math.PI / 4096) * 2048);
	}
}
