package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 
// Loading screen: the background centred and, if wanted, a progress bar
// that fills once per advance() up to totalSteps
// 
public final class LoadingScreen extends Container
{
	/**
	 * Must stay above 0 for the bar to be drawn; paint skips the bar at 0, so the division in the
	 * clip never sees zero.
	 */
	public int totalSteps = 1;
	public boolean showProgress = false;
	public Image backgroundImage;
	public Image frameImage;
	public Image barImage;
	private int step = 0;
	
	public LoadingScreen(InputListener listener)
	{
		super(-1, listener);
	}
	
	// One loading step is done
	public final void advance()
	{
		// step stops at totalSteps, so the clip never grows wider than the bar image.
		if (step < totalSteps)
		{
			++step;
		}
	}
	
	// The screen becomes current: start counting again
	public void update()
	{
		step = 0;
		super.update();
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 800, 480);
		if (backgroundImage != null)
		{
			g.drawImage(backgroundImage, 400, 240, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (showProgress && frameImage != null && barImage != null && totalSteps > 0)
		{
			g.drawImage(frameImage, 400, 420, Graphics.HCENTER | Graphics.VCENTER);
			int barX = 400 - barImage.getWidth() / 2;
			int barY = 420 - barImage.getHeight() / 2;
			// The clip shows step / totalSteps of the bar: a 200-pixel bar at step 3 of 4 shows
			// 150 pixels.
			g.setClip(barX, barY, barImage.getWidth() * step / totalSteps, barImage.getHeight());
			g.drawImage(barImage, barX, barY, 0);
			// Restore the full-screen clip so later painting is not cut to the bar.
			g.setClip(0, 0, 800, 480);
		}
	}
}
