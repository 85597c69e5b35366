package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// 
// The MIDlet that starts the game: one full-screen canvas that drives
// GameScreen every frame and passes the host's input on to its current screen
// 
public final class GameMIDlet extends MIDlet implements Runnable
{
	private final GameScreen game = new GameScreen();
	private Thread loop;

	private final Canvas canvas = new Canvas()
	{
		// MIDP serializes paint and the input callbacks, so the game runs on one thread
		protected void paint(Graphics g)
		{
			// The game advances inside paint, so its rate follows the repaint loop in run.
			game.update(System.currentTimeMillis());
			if (game.current != null)
			{
				game.current.paint(g);
				// The parent, a dialog, is drawn over the screen.
				game.current.paintParent(g);
			}
		}

		protected void keyPressed(int code)
		{
			int key = map(code);
			if (key >= 0 && game.current != null) game.current.keyPressed(key);
		}

		protected void keyReleased(int code)
		{
			int key = map(code);
			// Actions fire on key release, not on press.
			if (key >= 0 && game.current != null) game.current.fireKey(key);
		}

		protected void pointerPressed(int x, int y)
		{
			if (game.current != null) game.current.pointerPressed(x, y);
		}

		protected void pointerDragged(int x, int y)
		{
			if (game.current != null) game.current.pointerDragged(x, y);
		}

		protected void pointerReleased(int x, int y)
		{
			if (game.current != null) game.current.pointerReleased(x, y);
		}

		protected void hideNotify()
		{
			game.setPaused(true);
		}

		// The game's keys: 0 left soft, 1 back (right soft), 2 left, 3 right, 4 up, 5 down, 6 fire, 7 and 9 shortcuts
		private int map(int code)
		{
			if (code == -6) return 0;
			if (code == -7 || code == -8) return 1;
			if (code == KEY_STAR || code == KEY_NUM7) return 7;
			if (code == KEY_POUND || code == KEY_NUM9) return 9;
			try
			{
				switch (getGameAction(code))
				{
					case LEFT: return 2;
					case RIGHT: return 3;
					case UP: return 4;
					case DOWN: return 5;
					case FIRE: return 6;
				}
			}
			catch (IllegalArgumentException e) {}
			return -1;
		}
	};

	protected void startApp()
	{
		// startApp runs again after a pause; only the first call starts the loop.
		if (loop == null)
		{
			canvas.setFullScreenMode(true);
			game.onEnter();
			loop = new Thread(this);
			loop.start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public void run()
	{
		while (!game.canLeave())
		{
			canvas.repaint();
			// Waits until paint has finished, so frames do not pile up.
			canvas.serviceRepaints();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
		// Ends the MIDlet once the game allows leaving.
		notifyDestroyed();
	}
}
