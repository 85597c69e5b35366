package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends GameHarness
{
	// Job 1: both splashes, the loading screen, then the language list on a first launch
	@Test
	public void firstLaunchShowsSplashesLoadingAndTheLanguageList() throws Exception
	{
		clearSaved();
		game = new GameScreen();
		game.onEnter();
		// The first ImagePanel is the first splash.
		run(() -> game.current instanceof ImagePanel, 10000);
		ImagePanel splash = (ImagePanel) game.current;
		long shown = System.currentTimeMillis();
		run(() -> game.current != splash, 5000);
		assertTrue(game.current instanceof ImagePanel);
		// The first splash must stay at least 1.4 s before the second replaces it.
		assertTrue(System.currentTimeMillis() - shown >= 1400);
		run(() -> game.current instanceof LoadingScreen, 5000);
		// With nothing saved, the language list 33 ends the first launch.
		run(() -> isCurrent(33), 20000);
	}
}
