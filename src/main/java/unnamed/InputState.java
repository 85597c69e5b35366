package unnamed;

// 
// Key state flags for the menu. Nothing reads them, so they are not kept.
// 
public final class InputState
{
	// Release every key
	public static void clear()
	{
	}
	
	// Mark a key as active
	public static void setActive(int key, boolean active)
	{
	}
}
