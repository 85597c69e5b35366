package unnamed;

import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

// 
// Test helper: sets MicroEmulator's device up once per JVM and drives GameScreen
// the way GameMIDlet does (update and paint each frame, input to the current screen)
// 
public abstract class GameHarness
{
	protected static GameScreen game;
	private static Graphics screen;

	public interface Condition
	{
		boolean holds();
	}

	@BeforeClass
	public static void setUpDevice()
	{
		// Only the first test class starts the headless device; the rest reuse it.
		if (screen == null)
		{
			Headless.main(new String[0]);
			screen = Image.createImage(800, 480).getGraphics();
		}
	}

	// Forgets every saved setting, as on a first launch
	protected static void clearSaved() throws Exception
	{
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores returns null when no store exists.
		for (int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
	}

	// Starts the game and runs it until the condition holds
	protected static void launch(Condition until)
	{
		game = new GameScreen();
		game.onEnter();
		run(until, 20000);
	}

	// Starts the game and answers the first-launch prompts until the main menu shows
	protected static void launchToMenu()
	{
		launch(() -> isCurrent(33) || isCurrent(34) || game.current instanceof SettingsScreen);
		if (isCurrent(33)) key(6);
		run(() -> isCurrent(34), 10000);
		tap(child(34, 1));
		run(() -> game.current instanceof SettingsScreen, 5000);
	}

	protected static void frame()
	{
		game.update(System.currentTimeMillis());
		if (game.current != null)
		{
			game.current.paint(screen);
			// The overlays above the current container are painted after it.
			game.current.paintParent(screen);
		}
	}

	protected static void run(Condition until, long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		// One frame runs before the first check, even when the condition already holds.
		frame();
		while (!until.holds())
		{
			if (System.currentTimeMillis() > end) fail("timed out; current screen " + describe());
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
			frame();
		}
	}

	// Runs frames for the given time
	protected static void idle(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		// The timeout is one second past the wait, so idling never fails.
		run(() -> System.currentTimeMillis() >= end, millis + 1000);
	}

	/**
	 * Each step gets a frame, so the game sees the press before the fire.
	 */
	protected static void key(int key)
	{
		game.current.keyPressed(key);
		frame();
		game.current.fireKey(key);
		frame();
	}

	protected static void tap(int x, int y)
	{
		game.current.pointerPressed(x, y);
		frame();
		game.current.pointerReleased(x, y);
		frame();
	}

	protected static void tap(Building b)
	{
		// Taps the middle of the hit area, not of the drawn bounds.
		tap(b.hitX + b.hitWidth / 2, b.hitY + b.hitHeight / 2);
	}

	protected static void drag(int x0, int y0, int x1, int y1)
	{
		game.current.pointerPressed(x0, y0);
		for (int i = 1; i <= 4; i++)
		{
			// Four even steps: dragging from 0 to 100 reports 25, 50, 75 and 100.
			game.current.pointerDragged(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
			frame();
		}
		game.current.pointerReleased(x1, y1);
		frame();
	}

	// The topmost container with this id: the current screen or an overlay on it
	protected static Container top(int id)
	{
		// Walks from the current container through its parents; the first match is returned.
		for (Container c = game.current; c != null; c = c.parent)
			if (c.id == id) return c;
		return null;
	}

	protected static boolean isCurrent(int id)
	{
		Container c = game.current;
		while (c != null && c.parent != null) c = c.parent;
		return c != null && c.id == id;
	}

	// The child with this id in the shown container with the given id
	protected static Building child(int containerId, int id)
	{
		Container c = top(containerId);
		if (c == null) fail("container " + containerId + " not shown; current screen " + describe());
		Vector children = c.children;
		for (int i = 0; i < children.size(); i++)
			if (((Building) children.elementAt(i)).id == id) return (Building) children.elementAt(i);
		fail("no child " + id + " in container " + containerId);
		return null;
	}

	// The shown map's node sprite for this node id, or null (MapScreen keeps them in a private list)
	protected static Building mapNode(int id) throws Exception
	{
		java.lang.reflect.Field f = MapScreen.class.getDeclaredField("spriteList");
		f.setAccessible(true);
		Vector nodes = (Vector) f.get(top(2));
		for (int i = 0; i < nodes.size(); i++)
			if (((Building) nodes.elementAt(i)).id == id) return (Building) nodes.elementAt(i);
		return null;
	}

	// A private field of an object (or, given a Class, a static one) of the game
	protected static Object field(Object owner, String name) throws Exception
	{
		// Walks up the superclasses; only when none declares the field is the exception thrown.
		for (Class c = owner instanceof Class ? (Class) owner : owner.getClass();; c = c.getSuperclass())
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner instanceof Class ? null : owner);
			}
			catch (NoSuchFieldException e)
			{
				if (c.getSuperclass() == null) throw e;
			}
	}

	// From a fresh start with every info popup seen (so that none stops the play): the map, a tap on the node (a second
	// one unless it was selected; a node not yet on the map gets what the map sends then), then OK on the goals panel
	protected static GameScreen2 playLevel(int node) throws Exception
	{
		clearSaved();
		launchToMenu();
		// Every info popup counts as seen, so none stops the level.
		Arrays.fill(Settings.shownNodes, true);
		key(6);
		run(() -> isCurrent(2), 20000);
		// A node not yet on the map gets the command the map would send.
		if (mapNode(node) == null) game.handleCommand(2, node);
		else tap(mapNode(node));
		// Still on the map: the first tap only selected the node.
		if (isCurrent(2)) tap(mapNode(node));
		run(() -> top(6) != null, 30000);
		tap(child(6, 16));
		return (GameScreen2) game.current;
	}

	// Quits the level through the pause menu with save (job 20) and returns the stored snapshot
	protected static byte[] quitAndSave()
	{
		key(1);
		tap(child(13, 3));
		tap(child(26, 0));
		run(() -> game.current instanceof SettingsScreen, 20000);
		// The saved game is static, so a fresh Settings reads the one just stored.
		return new Settings(null).getSavedGame();
	}

	protected static String describe()
	{
		String s = "";
		for (Container c = game.current; c != null; c = c.parent)
			s += c.getClass().getName() + "(" + c.id + ") ";
		return s;
	}
}
