package unnamed;

// 
// Start-up resource (group 0, id 0). Its content is not used.
// 
public final class StartupData
{
	/**
	 * Accepts any bytes, including an empty array, and keeps nothing.
	 */
	public static void load(byte[] data)
	{
	}
}
