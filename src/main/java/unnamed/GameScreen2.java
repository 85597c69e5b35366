/*
 * Runs one level of the game: it loads a level file or a saved snapshot in steps, advances every
 * unit, timer and goal each frame from the elapsed milliseconds, paints the playfield, HUD and
 * modal panels, and turns taps and keys into purchases, markers and commands. Most units live in
 * two parallel Vectors, the objects and their Integer ids at the same index, so each add and
 * remove has to touch both lists. Enemies the player taps fly to the pickup slot, become collected
 * entries whose energy fills a stack of icons, and can later be sent on to soldier slots. Level
 * goals are waveSlots rows checked against the shared static counters; once all are met the score
 * and rating are fixed and a particle burst leads into the result screen. startLevel must be
 * called repeatedly after the set methods have supplied dialog parts and images, and saveState
 * writes the chunk format that startLevel reads back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main game screen: level loading and saving, the per-frame update,
 * drawing of the playfield, HUD and menus, and key and touch input.
 *
 * Positions and timers are kept in 11-bit fixed point (value << 11).
 */
public final class GameScreen2 extends Container implements CommandHandler, InputListener {
	/**
	 * Painted first in paint, below everything else, when it has been set through setBackdrop.
	 */
	private BackgroundLayer background;
	/** Image reference of the strip drawn along the bottom of the screen */
	private int footerImageRef;
	/** Image reference of the level background */
	private int backgroundImageRef;
	/** slotFilled[i] = true when tower slot i has a unit placed on it */
	private boolean[] slotFilled = {
		false, false, false, false, false, false
	};
	/** imageOffsets[i] = {offsetX, offsetY, width, height} of the background region drawn under slot i */
	private int[][] imageOffsets;
	/** Id of the level currently loaded */
	private static int stage;
	/**
	 * Tower objects for unit types 0 to 3; searched by id through towerIds, whose entries sit at
	 * the same index.
	 */
	private Vector towers;
	/** Parallel to towers: same index = same tower */
	private Vector towerIds;
	/** towerCounts[type] = number of live towers of that type (types 0-3) */
	public int[] towerCounts;

	/**
	 * Ids only grow while a level runs and restart at 0 in startLevel, so an id can be reused by a
	 * unit of a later level.
	 */
	private int nextTowerId = 0;
	/**
	 * ChaserSprite units of type 5, paired by index with projectileIds; each one chases the enemy
	 * chosen by assignNearestEnemy.
	 */
	private Vector projectiles;
	private Vector projectileIds;
	private int nextProjectileId = 0;
	/** Countdown until projectiles are assigned new targets */
	private int assignTimer = 4096;
	/**
	 * Mobile units of type 4; this list has no id Vector, so it is only walked in order, never
	 * searched by id.
	 */
	private Vector mobileTowers;
	private int nextMobileTowerId = 0;
	/**
	 * MovingSprite units created from timedEvents or a snapshot, paired by index with mobileIds.
	 */
	private Vector mobiles;
	private Vector mobileIds;
	private int nextMobileId = 0;
	/**
	 * Icon markers dropped by taps in the playfield or by the level-4 shield; removeMarker drops
	 * them once their life runs out.
	 */
	private Vector markers;
	private Vector markerIds;
	private int nextMarkerId = 0;
	/**
	 * Live Sprite enemies, including the ones flying to the pickup slot or to a soldier slot;
	 * paired by index with enemyIds.
	 */
	private Vector enemies;
	private Vector enemyIds;
	private int nextEnemyId = 0;
	/**
	 * Set by any tap on an enemy; if it is still false when all goals are met, entry 7 is queued
	 * with LevelMenu.
	 */
	public static boolean playerAttacked = false;
	/**
	 * Forced true on stages below 3 at level end; when false at that point, entry 9 is queued with
	 * LevelMenu.
	 */
	public static boolean perfect = false;
	/**
	 * Collected enemies held by the pickup slot; they are no longer updated or painted until
	 * reviveDeadEnemy takes one back out.
	 */
	private Vector deadEnemies;
	private Vector deadEnemyIds;
	/** Level goals. Each row: [0] = counter index (-1 = empty), [1] = target count, [2] = 1 once reached */
	private static int[][] waveSlots = new int[4][3];
	/** Counters the level goals are checked against; counters[0] mirrors the coins */
	private static int[] counters;
	/** slots[0..5] = first row, slots[6..11] = second row of the same columns */
	private Soldier[] slots;
	/**
	 * Template copied for every marker; loaded in startLevel step 4 or lazily by createMarker,
	 * with 20 as frame delay.
	 */
	private Animation impactAnim;
	/**
	 * Slot holding the shield; its level decides whether markers cost shield charge (levels below
	 * 4) or coins (level 4).
	 */
	private Slot baseSlot;
	private byte baseLevel = 1;

	private Animation shieldImage;
	private Animation pickupImage;
	private Animation rocketImage;
	/**
	 * While true, taps in the playfield drop no markers; below level 4 it means the shield is
	 * recharging, at level 4 it means auto markers are on.
	 */
	private boolean shieldActive = false;
	/** Remaining charge in percent (100 = full) */
	private int shieldPercent = 100;
	/** Fixed-point countdown while the shield is raised */
	private int shieldTimer = 0;
	/**
	 * Image reference given to every unit spawned by spawnPendingUnits; set in startLevel step 1.
	 */
	private int spawnFlag;
	private int baseImageRef;
	static Animation slotBackdrop;
	private Animation bulletImage;
	/**
	 * Slot that starts the speed timer; hidden and ignored by input while speedActive is true.
	 */
	private Slot speedSlot;
	public byte speedLevel = 1;
	/**
	 * The speed timer runs in two halves like the gain timer; speedFirstPhase tells which half the
	 * gauge is in.
	 */
	private boolean speedActive = false;
	private boolean speedFirstPhase = true;
	private int speedTimer = 0;
	/** Units per type spawned when the speed timer runs out */
	private int[] pendingSpawns;
	/**
	 * Counts taps on falling enemies; reset when the speed timer ends, and going past 7 queues
	 * entry 14 with LevelMenu.
	 */
	private int consecutiveHits = 0;
	private Slot gainSlot;
	public byte gainLevel = 1;
	protected boolean gainActive = false;
	private boolean gainFirstPhase = true;
	private int gainTimer = 0;
	/** Coins awarded when the gain timer runs out */
	public int gainPending = 0;
	public boolean firstVisit;
	private Slot pickupSlot;
	private Animation coinImage;
	/** Type ids shown stacked in the pickup slot */
	private Vector spawnQueue;
	public int[] enemyKillCounts;
	public boolean[] towerUnlocked;
	private int[] typeRates;
	private byte pickupLevel = 1;
	/**
	 * Energy per icon in the pickup stack, in fixed point: the maximum energy shifted by 11 and
	 * split into spawnDivisor parts.
	 */
	private int spawnInterval;
	/**
	 * Vertical and horizontal step between icons in the pickup stack, taken from the coin
	 * animation's frame size.
	 */
	private int coinStepY;
	private int coinStepX;
	/**
	 * Number of icon cells the full energy is split into; drawSpawnQueue lays them out six columns
	 * of four.
	 */
	private int spawnDivisor = 24;
	/** Energy the player can spend on collecting enemies */
	private int energy;
	/**
	 * Pickup slot rectangle as {x, y, width, height}; its top edge sits on slotLayout[7][1].
	 */
	private int[] pickupRect;
	/**
	 * Centre of the pickup slot; tapped enemies fly to this point in onTap.
	 */
	private int pickupX;
	private int pickupY;
	/**
	 * {left edge minus 4, right edge plus 4, top} of the pickup slot; revived enemies start from
	 * one side of it in startAnimation.
	 */
	private int[] sideLimits;
	/**
	 * Base slot rectangle as {x, y, width, height}; the warning flash is drawn centred on its top
	 * edge.
	 */
	private int[] baseRect;
	/**
	 * Loaded lazily per unit type in createUnit and createMobile, then copied for each new unit of
	 * that type.
	 */
	private Animation[] towerImages;
	public Animation enemyImage;
	/**
	 * One cage animation per mobile image set, indexed by levelWords[16] minus 1.
	 */
	private Animation[] mobileImages;
	private byte mobileImageIndex = 1;
	/**
	 * The five buy buttons of the upgrade panel; ids run 256 to 261 without 259, so action minus
	 * 256 gives the unit type.
	 */
	private MenuItem[] upgradeButtons;
	/**
	 * The five HUD buy buttons across the top left; their ids index unitTable and unitCosts.
	 */
	private MenuItem[] hudButtons;
	public MenuItem buttonTemplate;
	/**
	 * First column of each row passed to applyUpgrades; entry 16 picks the mobile image set.
	 */
	private int[] levelWords;
	private Animation gaugeImage;
	private Animation statusIcon;
	private Image cornerIcon;
	/** Travel width of the gain/speed gauge */
	private int gaugeWidth;
	private int towerImageRef;
	private int gaugeFillRef;
	private int gaugeBackRef;
	private int hudImageRef;
	protected Animation shieldEffect;
	/**
	 * Warning flash of the base slot: a countdown in fixed-point seconds plus the index into
	 * shakeSequence it selects.
	 */
	private int baseFlashTimer;
	private int baseFlashFrame;
	private int pickupFlashTimer;
	private int pickupFlashFrame;
	private static int coinFlashTimer;
	private static int coinFlashFrame;
	/** Playfield rectangle: [x1, y1, x2, y2] in pixels */
	private static int[] spawnArea = {
		192, 176, 646, 370
	};
	/**
	 * Playfield widened by 30 px left, 25 px up and 25 px right; only taps inside it can drop
	 * markers.
	 */
	private static int[] spawnAreaPadded = {
		spawnArea[0] - 30, spawnArea[1] - 25, spawnArea[2] + 25, spawnArea[3]
	};
	/**
	 * Same rectangle as spawnArea in 11-bit fixed point, handed to units as their movement area.
	 */
	private static int[] spawnAreaFixed = {
		spawnArea[0] << 11, spawnArea[1] << 11, spawnArea[2] << 11,
		spawnArea[3] << 11
	};
	/**
	 * Set by pointerReleased when the tap hit an enemy or a mobile, which keeps the tap from
	 * reaching slots or dropping a marker.
	 */
	private boolean pressHandled = false;
	/**
	 * Shared with static helpers; addCoins and spendCoins copy it into counters[0] after each
	 * change.
	 */
	public static int coins;
	/**
	 * Medal time limits in whole seconds, compared with elapsedTime shifted right by 11.
	 */
	private static int goldTime;
	private static int silverTime;
	private static int bronzeScore;
	private static int silverScore;
	private static int goldScore;
	/**
	 * Read from the level data and written back by saveState; nothing else here uses it.
	 */
	private static int bestScore;
	/** Rating earned on the current level (2 = bronze, 3 = silver, 4 = gold) */
	private int stars = -1;
	/** 0 = within gold time, 1 = within silver time, 2 = later */
	private int timeRank = 0;
	/**
	 * Score for the rating earned, set once when all goals are met and returned by getEarnedMoney.
	 */
	private int scoreEarned = 0;
	/**
	 * Level time in fixed-point seconds; it stops growing once levelRunning is set.
	 */
	private static int elapsedTime = 0;
	/** Packed longs: (mobile type << 32) | spawn time */
	private Vector timedEvents;
	/**
	 * -1 marks that no frame has been seen yet, so the first update gets a delta of 0.
	 */
	private long lastTick = -1L;
	/**
	 * While true, update returns right after the particles and the reward countdown, which freezes
	 * the game.
	 */
	private boolean dialogActive = false;
	/**
	 * Becomes true once all goals are reached; from then on time, rating and gameplay input stop.
	 */
	private boolean levelRunning;
	private Container mainMenu;
	private Container resultContainer;
	private Container overlayPanel;
	private Container screenHolder;
	private Container currentScreen;
	private Container upgradePanel;
	private MenuItem upgradeTemplate;
	private TiledBorder upgradeBorder;
	private boolean upgradeOpen;
	private Container upgradeInfoPanel;
	private TiledBorder infoBorder;
	private MenuItem infoButton;
	public static int menuCount;
	/**
	 * Info node shown last; command 32 follows its next-node link.
	 */
	private int levelIndex = -1;
	/**
	 * True while an info node is shown; showNode ignores further nodes and gameplay input is
	 * blocked until command 32.
	 */
	private boolean transitioning = false;
	private MenuItem closeButton;
	private boolean mainMenuShown = true;
	/**
	 * True while the result screen is up; setPaused ignores pause requests in that state.
	 */
	private boolean inRewardScreen = false;
	/**
	 * Delay before the reward count, in fixed-point seconds; startLevel sets 4096, which is 2
	 * seconds.
	 */
	private int spawnCountdown = 0;
	/**
	 * False while the main menu or the upgrade panel is open; gameplay input checks it first.
	 */
	private boolean acceptInput = true;
	private boolean paused = false;
	private TiledBorder menuBorder;
	private MenuItem menuButton;
	private Label menuWidgetA;
	private Label menuWidgetB;
	private Label menuWidgetC;
	private TiledBorder resultBorder;
	private MenuItem resultItem;
	private Label resultWidget;
	private int starIconRef;
	private int medalRef;
	private int panelFrameRef;
	private int cardRef;
	private int overlayRef;
	private int timeBarRef;
	private int scoreBarRef;
	/**
	 * Holds exactly 32 Particle objects while particlesActive is true, and none otherwise.
	 */
	private Vector particles;
	private boolean particlesActive = false;
	/**
	 * Current step of the startLevel state machine; -1 means no load is in progress.
	 */
	private int loadLevel = -1;
	private static int drawPhase = 0;
	/**
	 * Last spot given to createMarker without the random flag; a second marker at the same spot is
	 * placed at random instead.
	 */
	private static int lastSpawnX = 0;
	private static int lastSpawnY = 0;
	private static boolean spawnRecorded = false;
	/**
	 * Point used as a tap by key 6; startLevel sets it to the screen centre, 400 by 240.
	 */
	private int pendingX = 0;
	private int pendingY = 0;

	public GameScreen2(InputListener screenManager) {
		super(1, screenManager);
		towers = new Vector();
		towerIds = new Vector();
		mobileTowers = new Vector();
		projectiles = new Vector();
		projectileIds = new Vector();
		mobiles = new Vector();
		mobileIds = new Vector();
		markers = new Vector();
		markerIds = new Vector();
		deadEnemies = new Vector();
		deadEnemyIds = new Vector();
		enemies = new Vector();
		enemyIds = new Vector();
		// Two rows of six columns: index c is row 0 of column c and c + 6 is the second soldier of
		// the same column.
		slots = new Soldier[12];
		particles = new Vector();
		mobileImages = new Animation[4];
		towerImages = new Animation[10];
		towerCounts = new int[4];
		spawnQueue = new Vector();
		timedEvents = new Vector();
		upgradeButtons = new MenuItem[5];
		hudButtons = new MenuItem[5];
		towerUnlocked = new boolean[5];
		// Goal counters, indexed by the first entry of a waveSlots row and by column 4 of
		// enemyTable.
		counters = new int[30];
		// Every slot button is built as a copy of this template.
		buttonTemplate = new MenuItem(-1, -1, (byte) 0, 0);
		levelWords = new int[17];
		enemyKillCounts = new int[25];
		typeRates = new int[25];
		pendingSpawns = new int[5];
	}

	/** Adds to a counter unless a reached goal already uses it. */
	public static void addCounter(int index, int delta) {
		// The "i = -1; ++i < n" loops in this class visit 0 to n - 1; here each of the four goal
		// rows.
		for (int i = -1; ++i < 4;) {
			if (waveSlots[i][0] == index &&
				waveSlots[i][2] == 1) {
				return;
			}
		}
		// Example: with goal row {3, 10, 1}, calls to addCounter(3, ...) are ignored, so the
		// counter keeps the value that met the goal. counters[0] is written directly by addCoins
		// and spendCoins and is not frozen this way.
		counters[index] += delta;
	}

	/**
	 * Pausing closes the main menu, the info node and the upgrade panel flags and attaches the
	 * overlay built by setMessageBox as parent; resuming detaches whatever parent is set and
	 * allows input again.
	 */
	public final void setPaused(boolean pause) {
		if (pause) {
			if (inRewardScreen) {
				return;
			}
			if (mainMenuShown) {
				mainMenuShown = false;
			}
			if (transitioning) {
				transitioning = false;
			}
			if (upgradeOpen) {
				upgradeOpen = false;
			}
			// The overlay starts with no focused button each time it is shown.
			overlayPanel.clearFocus();
			setParent(overlayPanel);
		}
		else {
			detachParent();
			if (!acceptInput) {
				acceptInput = true;
			}
		}
		paused = pause;
	}

	public final void setFrameImage(int ref) {
		hudImageRef = ref;
	}

	/**
	 * Builds the overlay only once; later calls leave the first layout in place. The exit item is
	 * the template for all four buttons.
	 */
	public final void setMessageBox(TiledBorder border, MenuItem exit) {
		if (overlayPanel == null) {
			overlayPanel = new Container(13, inputListener);
			overlayPanel.setBounds(new int[] {
				165, 25, 470, 430
			});

			overlayPanel.addChild(border);

			// Four buttons centred vertically, 12 pixels apart
			int yPos = (430 - ((exit.frames + 12) * 3 + exit.frames)) / 2;

			// With buttons 60 px tall the stack is 4 * 60 + 3 * 12 = 276 px, so the first one
			// starts at (430 - 276) / 2 = 77 and the stack is centred in the 430 px panel. The
			// buttons carry actions 18, 19, 20 and 22.
			MenuItem button1 = new MenuItem(exit, 0, 18, exit.kind);
			button1.setPosition(35, yPos);
			overlayPanel.addChild(button1);

			yPos += button1.frames + 12;
			MenuItem button2 = new MenuItem(exit, 1, 19, exit.kind);
			button2.setPosition(35, yPos);
			overlayPanel.addChild(button2);

			yPos += button2.frames + 12;
			MenuItem button3 = new MenuItem(exit, 2, 20, exit.kind);
			button3.setPosition(35, yPos);
			overlayPanel.addChild(button3);

			yPos += button3.frames + 12;
			MenuItem button4 = new MenuItem(exit, 3, 22, exit.kind);
			button4.setPosition(35, yPos);
			overlayPanel.addChild(button4);
		}
	}

	/** Sets the screen the overlay is attached to when shown. */
	public final void setQuitDialog(Container screen) {
		currentScreen = screen;
	}

	/**
	 * Shows or hides the overlay on the screen set by setQuitDialog, independently of setPaused.
	 */
	public final void setQuitDialogVisible(boolean visible) {
		if (visible) {
			overlayPanel.setParent(currentScreen);
			return;
		}
		overlayPanel.detachParent();
	}

	public final void setMarkerImage(int imageRef) {
		baseImageRef = imageRef;
	}

	/** Starts the gain timer; the coins are added when it runs out. */
	public final void setMoney(int coins) {
		// The coins are added by update at the end of the second gauge phase, not here.
		gainPending = coins;
		gainActive = true;
		gainFirstPhase = true;
		gainTimer = 0;
	}

	/** Starts the speed timer; pending units are spawned when it runs out. */
	public final void refreshHud() {
		// The units spawned at the end must already be stored through applyPurchase; they appear
		// when the second gauge phase ends in update.
		speedActive = true;
		speedFirstPhase = true;
		speedTimer = 0;
	}

	public final void setHudImages(int hud, int fill, int bg) {
		towerImageRef = hud;
		gaugeFillRef = fill;
		gaugeBackRef = bg;
	}

	/**
	 * Draws the burst started by activatePendingWaves and, when it has died out, clears it and
	 * opens the result screen if all goals are met.
	 */
	private void drawParticles(Graphics g) {
		if (!particlesActive) {
			return;
		}
		// Every particle uses the same image, drawn centred on its fixed-point position shifted
		// back to pixels.
		Image image = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 4718592));
		boolean done = true;
		// Assumes the list holds the 32 particles created by activatePendingWaves; applyOffset
		// clears the list and the flag together.
		for (int i = -1; ++i < 32;) {
			Particle p = (Particle) particles.elementAt(i);
			if (p.life > 0) {
				done = false;
				g.drawImage(image, p.x >> 11, p.y >> 11, 3);
			}
		}
		// No particle has life left, so the burst ends; the result screen opens only here, after
		// the burst.
		if (done) {
			particlesActive = false;
			particles.removeAllElements();
			if (levelRunning) {
				// Freezes the game, marks the reward screen and attaches resultContainer, whose
				// contents paintParent draws.
				setDialogActive(true);
				inRewardScreen = true;
				setParent(resultContainer);
			}
		}
	}

	/** Marks newly reached goals (with a particle burst); returns true when all goals are reached. */
	private boolean activatePendingWaves() {
		// Also returns true when every row is empty, and a row reached in this call counts as
		// reached because only rows still at 0 clear the flag.
		boolean all = true;
		for (int i = -1; ++i < 4;) {
			if (waveSlots[i][0] == -1) {
				continue;
			}
			// A goal is met when its counter is at least the target, e.g. counter 12 against
			// target 10; the flag is set once, so the burst starts only once per goal.
			if (waveSlots[i][1] <= counters[waveSlots[i][0]] &&
				waveSlots[i][2] == 0) {
				waveSlots[i][2] = 1;
				particlesActive = true;
				particles.removeAllElements();
				// Each of the 32 particles starts at the goal icon and turns 234 angle units
				// further than the previous one, giving an even spray.
				int angle = 4096;
				for (int j = -1; ++j < 32;) {
					Particle p = new Particle(CommandHandler.waveIconPos[0] << 11, CommandHandler.waveIconPos[1] << 11);
					p.dirX = MathUtil.cos(angle);
					p.dirY = MathUtil.sin(angle);
					particles.addElement(p);
					angle -= 234;
				}
			}
			else if (waveSlots[i][2] == 0) {
				all = false;
			}
		}
		return all;
	}

	/**
	 * Copies the first column of the given rows, which must have at least 17 rows; levelWords[16]
	 * has to be 1 or more before startLevel step 3 runs.
	 */
	public final void applyUpgrades(int[][] words) {
		for (int i = -1; ++i < levelWords.length;) {
			levelWords[i] = words[i][0];
		}
	}

	/**
	 * Serializes the running game state. Positions are packed as (y << 16) | x.
	 */
	public final byte[] saveState() {
		// Writes a header of stage, elapsed time and seven ints, then chunks whose short header
		// carries the kind in the high byte and a count in the low byte. The last chunk holds the
		// counters, since startLevel stops reading there.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// 1 + 4 bytes for stage and time plus seven 4-byte ints; startLevel subtracts 5 and 28
			// to match.
			dos.writeByte(stage);
			dos.writeInt(elapsedTime);
			dos.writeInt(coins);
			dos.writeInt(goldTime);
			dos.writeInt(silverTime);
			dos.writeInt(bronzeScore);
			dos.writeInt(silverScore);
			dos.writeInt(goldScore);
			dos.writeInt(bestScore);
			// Dead towers are dropped before counting; removeUnit also lowers towerCounts and the
			// tower's counter. The index only advances when nothing was removed.
			for (int i = 0; i < towers.size();) {
				Tower t = (Tower) towers.elementAt(i);
				if (t.dead) {
					removeUnit(1, t.type, t.id);
					continue;
				}
				i++;
			}
			int nc = towers.size();
			// The count shares the header with the kind, so only counts up to 255 keep the header
			// intact.
			dos.writeShort(0x100 | nc);
			for (int i = -1; ++i < nc;) {
				Actor t = (Tower) towers.elementAt(i);
				// A tower that is held adds one to its type's counter through addCounter before it
				// is written.
				if (t.held) {
					addCounter(Tower.levels[t.type][Tower.SOUND_INDEX], 1);
				}
				dos.writeByte(t.type);
				int[] pos = t.getCenter();
				// Positions are packed as y in the high 16 bits and x in the low 16: x = 300, y =
				// 200 gives 200 * 65536 + 300 = 13107500.
				dos.writeInt(pos[1] << 16 | pos[0] & 0xffff);
			}
			// Each goal row takes 11 bytes: type, target, then an int and a short of filler that
			// the loader reads and discards. The reached flag is not stored and is rebuilt by
			// activatePendingWaves.
			dos.writeShort(0x200 | waveSlots.length);
			for (int i = -1; ++i < waveSlots.length;) {
				dos.writeByte(waveSlots[i][0]);
				dos.writeInt(waveSlots[i][1]);
				dos.writeInt(-1);
				dos.writeShort(65535);
			}
			// Chunk 0x700 carries no count; startLevel reads a fixed 33 bytes plus two bytes per
			// pending spawn.
			dos.writeShort(1792);
			dos.writeInt(elapsedTime);
			dos.writeByte(baseLevel);
			dos.writeBoolean(shieldActive);
			dos.writeInt(shieldTimer);
			dos.writeShort(shieldPercent);
			dos.writeByte(pickupLevel);
			dos.writeShort(energy);
			dos.writeByte(gainLevel);
			dos.writeBoolean(gainActive);
			dos.writeBoolean(gainFirstPhase);
			dos.writeInt(gainTimer);
			dos.writeInt(gainPending);
			dos.writeByte(speedLevel);
			dos.writeBoolean(speedActive);
			dos.writeBoolean(speedFirstPhase);
			dos.writeInt(speedTimer);
			// Five shorts, one per pending unit type, as stored by applyPurchase.
			for (int i = -1; ++i < pendingSpawns.length;) {
				dos.writeShort(pendingSpawns[i]);
			}
			int ms = markers.size();
			// Marker chunk 0xa00 stores only centres; a restored marker starts fresh through
			// createMarker.
			dos.writeShort(0xa00 | ms);
			for (int i = -1; ++i < ms;) {
				Icon m = (Icon) markers.elementAt(i);
				int[] pos = m.getCenter();
				dos.writeInt(pos[1] << 16 | pos[0]);
			}
			// Finish enemies that are on their way somewhere before saving
			for (int i = 0; i < enemies.size();) {
				Sprite e = (Sprite) enemies.elementAt(i);
				// Enemies in flight (state 1 to the pickup, state 3 to a slot) are finished at
				// once through collectEnemy, and knocked ones (state 4) are removed, so only
				// resting enemies are saved. The index advances only when nothing was removed.
				switch (e.state) {
					case 1:
					case 3:
						collectEnemy(e.id, e.targetIndex);
						continue;
					case 4:
						removeUnit(0, -1, e.id);
						continue;
					default:
						i++;
						continue;
				}
			}
			// Each enemy entry is 6 bytes: view type, packed centre and state.
			dos.writeShort(0x800 | enemies.size());
			for (int i = -1; ++i < enemies.size();) {
				Sprite e = (Sprite) enemies.elementAt(i);
				dos.writeByte(e.viewType);
				int[] pos = e.getCenter();
				dos.writeInt(pos[1] << 16 | pos[0] & 0xffff);
				// State 5, used by spawnPendingUnits, is written as 0.
				dos.writeByte(e.state == 5 ? 0 : e.state);
			}
			// Chunk 0x900 has its count in a separate short, so it can list more than 255
			// collected enemies.
			dos.writeShort(2304);
			dos.writeShort(deadEnemies.size());
			for (int i = -1; ++i < deadEnemies.size();) {
				dos.writeByte(((Sprite) deadEnemies.elementAt(i)).viewType);
			}
			// Each timed event takes 3 bytes: the mobile type minus 6 and the spawn time as a
			// short, undoing the packing done when it was read.
			dos.writeShort(0x300 | timedEvents.size());
			for (int i = -1; ++i < timedEvents.size();) {
				long in = ((Long) timedEvents.elementAt(i)).longValue();
				dos.writeByte((int) (in >> 32) - 6);
				dos.writeShort((short) (in >> 11));
			}
			// Live mobiles follow with no chunk header; startLevel reads them inside chunk 0x300
			// only when restoring a snapshot.
			dos.writeShort(mobiles.size());
			for (int i = -1; ++i < mobiles.size();) {
				MovingSprite mobile = (MovingSprite) mobiles.elementAt(i);
				dos.writeByte(mobile.type);
				dos.writeBoolean(mobile.grounded);
				int[] pos = mobile.getCenter();
				dos.writeInt(pos[1] << 16 | pos[0] & 0xffff);
			}
			// Dead projectiles are removed before counting, like the towers above.
			int projectileCount = 0;
			while (projectileCount < projectiles.size()) {
				if (((ChaserSprite) projectiles.elementAt(projectileCount)).dead) {
					removeUnit(1, 5, ((ChaserSprite) projectiles.elementAt(projectileCount)).id);
					continue;
				}
				projectileCount++;
			}
			dos.writeShort(0xb00 | projectileCount);
			for (int i = -1; ++i < projectiles.size();) {
				Actor a = (ChaserSprite) projectiles.elementAt(i);
				dos.writeByte(a.type);
				int[] pos = a.getCenter();
				dos.writeInt(pos[1] << 16 | pos[0] & 0xffff);
			}
			// Mobile tower chunk 0xc00; startLevel rebuilds these through createUnit with the type
			// byte saved here.
			dos.writeShort(0xc00 | mobileTowers.size());
			for (int i = -1; ++i < mobileTowers.size();) {
				Actor a = (Mobile) mobileTowers.elementAt(i);
				dos.writeByte(a.type);
				int[] pos = a.getCenter();
				dos.writeInt(pos[1] << 16 | pos[0] & 0xffff);
			}
			// Only filled slots are counted and written, each in 9 bytes.
			int slotCount = 0;
			for (int i = -1; ++i < slots.length;) {
				if (slots[i] != null) {
					slotCount++;
				}
			}
			dos.writeShort(0x400 | slotCount);
			for (int i = -1; ++i < slots.length;) {
				if (slots[i] != null) {
					dos.writeByte(slots[i].type);
					// This byte is read back as the column in chunk 0x400, and the next four
					// values feed Soldier.restoreState.
					dos.writeByte(slots[i].lane);
					dos.writeByte(slots[i].level);
					dos.writeByte(slots[i].tickLimit);
					dos.writeBoolean(slots[i].attacking);
					dos.writeInt(slots[i].attackProgress);
				}
			}

			// Unlocked types are written as index plus 16; startLevel subtracts 16 again.
			int unlocked = 0;
			for (int i = -1; ++i < towerUnlocked.length;) {
				if (towerUnlocked[i]) {
					unlocked++;
				}
			}
			dos.writeShort(0x500 | unlocked);
			for (int i = -1; ++i < towerUnlocked.length;) {
				if (towerUnlocked[i]) {
					dos.writeByte(i + 16);
				}
			}
			// Must stay the last chunk: the loader sets hasData to false here and reads nothing
			// after it.
			dos.writeShort(0x600 | counters.length);
			for (int i = -1; ++i < counters.length;) {
				dos.writeShort(counters[i]);
			}
		}
		catch (Exception e) {}
		// Any exception ends the writing; the bytes produced up to that point are returned.
		return baos.toByteArray();
	}

	/**
	 * Loads a level in steps; call repeatedly until it returns true.
	 * With a snapshot from saveState the saved game is restored instead.
	 */
	public final boolean startLevel(int levelId, byte[] snapshot) {
		// Steps -1 to 7 each do one part of the work per call; the call after step 7 hits the
		// default, resets loadLevel and returns true, so a full load takes nine calls. Any
		// throwable is rethrown unchecked through rethrow.
		try {
			switch (loadLevel) {
				case -1:
					// Only stores the stage and loads the slot backdrop; the data is read in the
					// next call.
					stage = levelId;
					loadLevel++;
					ensureCoinTemplate();
					break;
				case 0: {
					// Reset everything left over from the previous level
					Soldier.liveCount = 0;
					// 4096 is 2 seconds in 11-bit fixed point, the wait before the reward screen
					// starts counting coins.
					spawnCountdown = 4096;
					transitioning = false;
					levelIndex = -1;
					playerAttacked = false;
					elapsedTime = 0;
					timeRank = 0;
					scoreEarned = 0;
					// A finished level rates at least 2, the lowest rating.
					stars = 2;
					for (int i = -1; ++i < 4;) {
						waveSlots[i][0] = -1;
						waveSlots[i][1] = 0;
						waveSlots[i][2] = 0;
					}
					levelRunning = false;
					inRewardScreen = false;
					mainMenuShown = false;
					paused = false;
					if (towers != null && towerIds != null) {
						towers.removeAllElements();
						towerIds.removeAllElements();
						nextTowerId = 0;
					}
					if (mobiles != null && mobileIds != null) {
						mobiles.removeAllElements();
						mobileIds.removeAllElements();
						nextMobileId = 0;
					}
					if (projectiles != null && projectileIds != null) {
						projectiles.removeAllElements();
						projectileIds.removeAllElements();
						nextProjectileId = 0;
					}
					if (mobileTowers != null) {
						mobileTowers.removeAllElements();
						nextMobileTowerId = 0;
					}
					if (markers != null && markerIds != null) {
						markers.removeAllElements();
						markerIds.removeAllElements();
						nextMarkerId = 0;
					}
					if (deadEnemies != null && deadEnemyIds != null) {
						deadEnemies.removeAllElements();
						deadEnemyIds.removeAllElements();
					}
					if (enemies != null && enemyIds != null) {
						enemies.removeAllElements();
						enemyIds.removeAllElements();
						nextEnemyId = 0;
					}
					for (int i = -1; ++i < 5;) {
						towerUnlocked[i] = false;
					}
					for (int i = -1; ++i < slots.length;) {
						slots[i] = null;
					}
					for (int i = -1; ++i < slotFilled.length;) {
						slotFilled[i] = false;
					}
					for (int i = -1; ++i < counters.length;) {
						counters[i] = 0;
					}
					for (int i = -1; ++i < towerCounts.length;) {
						towerCounts[i] = 0;
					}
					spawnQueue.removeAllElements();
					for (int i = -1; ++i < enemyKillCounts.length;) {
						enemyKillCounts[i] = 0;
						typeRates[i] = 0;
					}
					if (timedEvents != null) {
						timedEvents.removeAllElements();
					}
					speedSlot = null;
					pickupSlot = null;
					gainSlot = null;
					baseSlot = null;
					gainPending = 0;
					gainActive = false;
					firstVisit = true;
					speedActive = false;
					shieldActive = false;
					shieldPercent = 100;
					baseLevel = 1;
					pickupLevel = 1;
					// Energy starts at the maximum for pickup level 1.
					energy = CommandHandler.upgradeTable[3][pickupLevel - 1][1];
					// Example: a maximum of 48 gives (48 << 11) / 24 = 4096, one icon per 2 energy
					// units.
					spawnInterval = (CommandHandler.upgradeTable[3][pickupLevel - 1][1] << 11) / spawnDivisor;
					gainLevel = 1;
					speedLevel = 1;

					byte[] data = null;
					// A snapshot from saveState starts with the stage and elapsed time and carries
					// more bytes per entry than a level file.
					boolean fromEncodedState = snapshot != null;

					try {
						// The level data is read from archive 7 by level id; a snapshot is used
						// directly.
						ImageRegistry.openArchive(CommandHandler.archiveNames[7]);
						data = fromEncodedState ? snapshot : ImageRegistry.read(levelId);
					}
					catch (Exception e) {}
					if (data == null) {
						// No data ends the load with an IOException, which leaves the method
						// through rethrow.
						throw new IOException();
					}
					if (data != null) {
						DataInputStream input;
						// availableBytes counts the bytes still expected; the chunk loop runs
						// while it stays positive.
						int availableBytes = (input = new DataInputStream(new ByteArrayInputStream(data))).available();

						try {
							if (fromEncodedState) {
								stage = input.readByte();
								elapsedTime = input.readInt();
								// Stage byte and time int make 5 bytes.
								availableBytes -= 5;
							}
							coins = input.readInt();
							goldTime = input.readInt();
							silverTime = input.readInt();
							if (!fromEncodedState) {
								// Level files get a quarter more time for both medals, e.g. 80 s
								// becomes 100 s; snapshots already hold the widened times.
								goldTime += goldTime / 4;
								silverTime += silverTime / 4;
							}
							bronzeScore = input.readInt();
							silverScore = input.readInt();
							goldScore = input.readInt();
							bestScore = input.readInt();
							// Seven 4-byte ints: coins, two times and four scores.
							availableBytes -= 28;
							// Chunks: the high byte of the header is the chunk kind, the low byte the entry count
							boolean hasData = true;
							// The loop ends at the counters chunk or when the expected bytes run
							// out; an unknown kind reads no payload.
							while (hasData && availableBytes > 0) {
								short packet = input.readShort();
								availableBytes -= 2;
								switch (packet & 0xff00) {
									case 256:
									case 2816:
									case 3072: {
										// Towers (0x100), projectiles (0xb00) and mobile towers
										// (0xc00) share this reader, since createUnit picks the
										// kind from the type byte.
										for (int i = -1; ++i < (packet & 0xff);) {
											byte type = input.readByte();
											availableBytes--;
											if (fromEncodedState) {
												int offset = input.readInt();
												// Unpacks x from the low 16 bits and y from the high
												// 16, the reverse of saveState.
												createUnit(type, offset & 0xffff, offset >> 16, true);
												availableBytes--;
												continue;
											}
											// Level files give only types; createUnit then picks
											// random spots in the playfield.
											createUnit(type, -1, -1, false);
										}
										break;
									}
									case 512:
										// Goal rows fill waveSlots from row 0; the filler int and
										// short are skipped.
										for (int i = -1; ++i < (packet & 0xff);) {
											byte unitType = input.readByte();
											int count = input.readInt();
											input.readInt();
											input.readShort();
											waveSlots[i][0] = unitType;
											waveSlots[i][1] = count;
										}
										availableBytes -= (packet & 0xff) * 11;
										break;
									case 768: {
										// Timed mobile spawns: type in the upper half, spawn time in the lower
										for (int i = -1; ++i < (packet & 0xff);) {
											// Types are stored 6 lower than the mobile type; the
											// sum goes into the high 32 bits of the event.
											long type = input.readByte() + 6;
											short time = input.readShort();
											// The time in seconds is shifted into fixed point, so
											// update can compare the low 32 bits with elapsedTime.
											timedEvents.addElement(new Long(type << 32 | time << 11));
										}
										availableBytes -= (packet & 0xff) * 3;
										// Only snapshots carry the live mobiles right after the
										// timed events, 8 bytes each counting the header-less
										// size.
										if (fromEncodedState) {
											short size = input.readShort();
											for (int i = -1; ++i < size;) {
												byte type = input.readByte();
												boolean mode = input.readBoolean();
												int packedPos = input.readInt();
												createMobile(type, mode, packedPos & 0xffff, packedPos >> 16);
											}
											availableBytes -= size << 3;
										}
										break;
									}
									case 1024: {
										for (int i = -1; ++i < (packet & 0xff);) {
											byte kind = input.readByte();
											byte column = input.readByte();
											byte level = input.readByte();
											// A second entry for the same column goes into the second row
											int mirrored = slots[column] == null ? 0 : 1;
											int row = mirrored;
											boolean relinked = false;
											if (slots[column + row * 6] == null) {
												// When a levelled soldier arrives for a column whose
												// row-0 soldier has level 0, the old one moves to
												// index c + 6 and row 1, and the new one takes row
												// 0, so a levelled soldier ends up in front.
												if (row == 1 && level != 0 && slots[column] != null &&
													slots[column].level == 0) {
													slots[column + 6] = slots[column];
													slots[column + 6].setRow(1);
													slots[column + 6].id = column + 6;
													row = 0;
													relinked = true;
												}
												// Each new soldier gets a random value below 100
												// from MathUtil.random as its fourth argument.
												slots[column + row * 6] = new Soldier(column + row * 6, kind, MathUtil.random() % 100, level);
												slots[column + row * 6].setImageRefs(gaugeFillRef, gaugeBackRef);
												slots[column + row * 6].setButton(new MenuItem(buttonTemplate, -1, -1, (byte) 0));
												slots[column + row * 6].setRow(row);
											}
											// The slot stays disabled while it is rebuilt and is
											// enabled again once fully set up below.
											slots[column + row * 6].setEnabled(false);
											if (row == 1) {
												// The two soldiers of a column are linked to each
												// other both ways.
												slots[column + row * 6].link(slots[column]);
												slots[column].link(slots[column + row * 6]);
											}
											if (relinked) {
												slots[column + 6].link(slots[column]);
												slots[column].link(slots[column + 6]);
												slots[column + 6].setSlotIndex(column);
											}
											// Levelled soldiers use the slot backdrop; level 0
											// uses the bullet image, loaded from archive 4 the
											// first time it is needed.
											if (level > 0) {
												ensureCoinTemplate();
												slots[column + row * 6].setBounds(new int[] {
													-1, -1, slotBackdrop.width, slotBackdrop.height
												});
												slots[column + row * 6].setImages(new Animation(slotBackdrop, -1), new Animation(enemyImage, -1));
											}
											else {
												if (bulletImage == null) {
													ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
													bulletImage = new Animation(-1, false);
													try {
														Image img = ImageRegistry.readImage(3080192);
														bulletImage.setFrames(70189056, new int[][] {
															{
																0, 0, img.getWidth(), img.getHeight()
															}
														});
													}
													catch (Exception e) {}
												}
												slots[column + row * 6].setImages(new Animation(bulletImage, -1), new Animation(enemyImage, -1));
											}
											slots[column + row * 6].setSlotIndex(column);
											slots[column + row * 6].setEffect(new Animation(shieldEffect, -1));
											// Columns 3 to 5 draw their icon with transform 2,
											// columns 0 to 2 with 0.
											slots[column + row * 6].icon.transform = column > 2 ? 2 : 0;
											slots[column + row * 6].listener = this;
											// Marks the column so paint draws the background
											// region for it.
											slotFilled[column] = true;
											slots[column + row * 6].setEnabled(true);
											if (fromEncodedState) {
												byte mode = input.readByte();
												boolean twin = input.readBoolean();
												int morale = input.readInt();
												// Snapshot entries carry 6 more bytes, handed to
												// Soldier.restoreState.
												slots[column + mirrored * 6].restoreState(mode, twin, morale);
												availableBytes -= 6;
											}
											availableBytes -= 3;
										}
										break;
									}
									case 1280:
										for (int i = -1; ++i < (packet & 0xff);) {
											byte type = input.readByte();
											// Stored types are offset by 16, so type 16 unlocks
											// index 0.
											towerUnlocked[type - 16] = true;
										}
										availableBytes -= packet & 0xff;
										break;
									case 1536:
										for (int i = -1; ++i < (packet & 0xff);) {
											short count = input.readShort();
											counters[i] = count;
										}
										// The counters chunk ends the loop; any bytes after it are
										// not read.
										hasData = false;
										break;
									case 1792: {
										// Restores the values written after header 0x700,
										// including the timers of the shield, gain and speed
										// slots.
										elapsedTime = input.readInt();
										baseLevel = input.readByte();
										shieldActive = input.readBoolean();
										shieldTimer = input.readInt();
										shieldPercent = input.readShort();
										pickupLevel = input.readByte();
										energy = input.readShort();
										// spawnInterval is rebuilt from the restored pickup level
										// so the icon stack matches the stored energy.
										spawnInterval = (CommandHandler.upgradeTable[3][pickupLevel - 1][1] << 11) / spawnDivisor;
										gainLevel = input.readByte();
										gainActive = input.readBoolean();
										gainFirstPhase = input.readBoolean();
										gainTimer = input.readInt();
										gainPending = input.readInt();
										speedLevel = input.readByte();
										speedActive = input.readBoolean();
										speedFirstPhase = input.readBoolean();
										speedTimer = input.readInt();
										for (int i = -1; ++i < pendingSpawns.length;) {
											pendingSpawns[i] = input.readShort();
										}
										availableBytes -= 33 + (pendingSpawns.length << 1);
										break;
									}
									case 2048:
										for (int i = -1; ++i < (packet & 0xff);) {
											byte unitType = input.readByte();
											int pos = input.readInt();
											// The last byte of each 6-byte entry is the enemy
											// state.
											spawnEnemy(unitType, pos & 0xffff, pos >> 16, input.readByte());
										}
										availableBytes -= (packet & 0xff) * 6;
										break;
									case 2304: {
										short count = input.readShort();
										for (int i = -1; ++i < count;) {
											// Each collected enemy is spawned at 0,0 and collected
											// at once, which rebuilds kill counts, typeRates and
											// the pickup list.
											collectEnemy(spawnEnemy(input.readByte(), 0, 0, 0), -1);
										}
										availableBytes -= count + 2;
										// The icon stack is rebuilt once after the whole list is
										// read.
										rebuildSpawnQueue();
										break;
									}
									case 2560:
										for (int i = -1; ++i < (packet & 0xff);) {
											int pos = input.readInt();
											// Restored markers go through createMarker without the
											// random flag, so two at the same spot would place the
											// second one at random.
											createMarker(pos & 0xffff, pos >> 16, false);
										}
										availableBytes -= (packet & 0xff) << 2;
										break;
									default:
										break;
								}
							}
						}
						catch (IOException exc) {}
						finally {
							input.close();
						}
					}
					if (!fromEncodedState) {
						// For level files counters[0] starts equal to the coins; snapshots restore
						// it from the counters chunk.
						counters[0] = coins;
					}
					loadLevel++;
					break;
				}
				case 1: {
					spawnFlag = 71368704;

					// HUD buttons are built once and kept for later levels; a missing image leaves
					// the slot null.
					if (hudButtons[0] == null) {
						try {
							Image hudImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 2031616));
							hudButtons[0] = new MenuItem(0, -1, (byte) 0, 0);
							hudButtons[0].setSkin(69140480, CommandHandler.buttonFrames, (byte) 2, hudImage.getWidth(), hudImage.getHeight());
							hudButtons[0].setBounds(new int[] {
								5, 5, hudButtons[0].frameWidth, hudButtons[0].frames
							});
							hudButtons[0].setTouchArea(new int[] {
								8, 5, hudButtons[0].frameWidth - 6, hudButtons[0].frames
							});
						}
						catch (ArrayIndexOutOfBoundsException e) {}
					}

					// Buttons are laid out left to right from x = 5 with 5 px gaps; each touch
					// area is 3 px narrower on both sides.
					int cursorX = 5 + (hudButtons[0].frameWidth + 5);

					if (hudButtons[1] == null) {
						try {
							Image img = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 4456448));
							hudButtons[1] = new MenuItem(1, -1, (byte) 0, 0);
							hudButtons[1].setSkin(71565312, CommandHandler.buttonFrames, (byte) 2, img.getWidth(), img.getHeight());
							hudButtons[1].setBounds(new int[] {
								cursorX, 5, hudButtons[1].frameWidth, hudButtons[1].frames
							});
							hudButtons[1].setTouchArea(new int[] {
								cursorX + 3, 5, hudButtons[1].frameWidth - 6, hudButtons[1].frames
							});
						}
						catch (ArrayIndexOutOfBoundsException e) {}
					}

					cursorX += hudButtons[1].frameWidth + 5;

					if (hudButtons[2] == null) {
						try {
							Image img = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 2424832));
							hudButtons[2] = new MenuItem(2, -1, (byte) 0, 0);
							hudButtons[2].setSkin(69533696, CommandHandler.buttonFrames, (byte) 2, img.getWidth(), img.getHeight());
							hudButtons[2].setBounds(new int[] {
								cursorX, 5, hudButtons[2].frameWidth, hudButtons[2].frames
							});
							hudButtons[2].setTouchArea(new int[] {
								cursorX + 3, 5, hudButtons[2].frameWidth - 6, hudButtons[2].frames
							});
						}
						catch (ArrayIndexOutOfBoundsException e) {}
					}

					cursorX += hudButtons[2].frameWidth + 5;

					if (hudButtons[3] == null) {
						try {
							Image img = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 1703936));
							// This button has id 5, so it buys a projectile, and the next one,
							// with id 4, buys a mobile tower.
							hudButtons[3] = new MenuItem(5, -1, (byte) 0, 0);
							hudButtons[3].setSkin(68812800, CommandHandler.buttonFrames, (byte) 2, img.getWidth(), img.getHeight());
							hudButtons[3].setBounds(new int[] {
								cursorX, 5, hudButtons[3].frameWidth, hudButtons[3].frames
							});
							hudButtons[3].setTouchArea(new int[] {
								cursorX + 3, 5, hudButtons[3].frameWidth - 6, hudButtons[3].frames
							});
						}
						catch (ArrayIndexOutOfBoundsException e) {}
					}

					cursorX += hudButtons[3].frameWidth + 5;

					if (hudButtons[4] == null) {
						try {
							Image img = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 2949120));
							hudButtons[4] = new MenuItem(4, -1, (byte) 0, 0);
							hudButtons[4].setSkin(70057984, CommandHandler.buttonFrames, (byte) 2, img.getWidth(), img.getHeight());
							hudButtons[4].setBounds(new int[] {
								cursorX, 5, hudButtons[4].frameWidth, hudButtons[4].frames
							});
							hudButtons[4].setTouchArea(new int[] {
								cursorX + 3, 5, hudButtons[4].frameWidth - 6, hudButtons[4].frames
							});
						}
						catch (ArrayIndexOutOfBoundsException e) {}
					}

					// Buttons are enabled or greyed out for the starting coins.
					updateHudButtons();
					loadLevel++;
					break;
				}
				case 2:
					if (coinImage == null) {
						coinImage = new Animation(-1, false);
						try {
							ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
							coinImage.setFrames(69795840, ImageRegistry.decode(ImageRegistry.read(2752512)));
						}
						catch (Exception e) {}
						// The coin frame size sets the spacing of the pickup icon stack.
						coinStepY = coinImage.height;
						coinStepX = coinImage.width;
					}
					loadLevel++;
					break;
				case 3:
					// levelWords[16] is 1-based; each mobile image set is loaded once and kept.
					if (mobileImages[(byte) levelWords[16] - 1] == null) {
						mobileImageIndex = (byte) levelWords[16];
						mobileImages[mobileImageIndex - 1] = new Animation(-1, false);
						try {
							ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
							mobileImages[mobileImageIndex - 1].setFrames(67108864 + CommandHandler.mobileImageRefs[mobileImageIndex - 1][0], ImageRegistry.decode(ImageRegistry.read(CommandHandler.mobileImageRefs[mobileImageIndex - 1][1])));
						}
						catch (Exception e) {}
					}
					loadLevel++;
					break;
				case 4:
					if (baseSlot == null) {
						// The base slot's icon shows frame 45 plus level minus 1.
						baseSlot = new Slot(-1, 2, baseLevel);
						baseSlot.setIcon(new Animation(slotBackdrop, -1));
						baseSlot.icon.setFrame(45 + baseLevel - 1);
						// Base rectangle sits with its bottom-left corner on slotLayout[8] and the
						// backdrop size.
						baseRect = new int[] {
							CommandHandler.slotLayout[8][0], CommandHandler.slotLayout[8][1] - slotBackdrop.height, slotBackdrop.width, slotBackdrop.height
						};
						baseSlot.icon.frameDelay = 0L;
						baseSlot.setButton(new MenuItem(buttonTemplate, -1, -1, (byte) 0));
						baseSlot.listener = this;
						baseSlot.setSlotIndex(8);
					}
					if (impactAnim == null) {
						impactAnim = new Animation(-1, false);
						ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
						try {
							impactAnim.setFrames(70647808, ImageRegistry.decode(ImageRegistry.read(3604480)));
						}
						catch (Exception e) {}
						impactAnim.frameDelay = 20;
					}
					// Pending warning flashes from the previous level are cleared.
					baseFlashTimer = 0;
					baseFlashFrame = 0;
					pickupFlashTimer = 0;
					pickupFlashFrame = 0;
					coinFlashTimer = 0;
					coinFlashFrame = 0;
					loadLevel++;
					break;
				case 5: {
					if (pickupSlot == null) {
						// The pickup slot icon shows frame pickupLevel minus 1 of the pickup
						// animation.
						pickupSlot = new Slot(16, 3, pickupLevel);
						if (pickupImage != null) {
							pickupImage = null;
						}
						pickupImage = new Animation(-1, false);
						try {
							ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
							pickupImage.setFrames(69664768, ImageRegistry.decode(ImageRegistry.read(2621440)));
						}
						catch (Exception e) {}
						pickupRect = new int[] {
							CommandHandler.slotLayout[7][0], CommandHandler.slotLayout[7][1] - pickupImage.height, pickupImage.width, pickupImage.height
						};
						pickupX = CommandHandler.slotLayout[7][0] + pickupImage.width / 2;
						pickupY = CommandHandler.slotLayout[7][1] - pickupImage.height / 2;
						pickupSlot.setButton(new MenuItem(buttonTemplate, -1, -1, (byte) 0));
						pickupSlot.setIcon(new Animation(pickupImage, -1));
						pickupSlot.icon.setFrame(pickupLevel - 1);
						pickupSlot.listener = this;
						pickupSlot.setSlotIndex(7);
						sideLimits = new int[] {
							pickupRect[0] - 4, pickupRect[0] + pickupRect[2] + 4, pickupRect[1]
						};
					}
					loadLevel++;
					break;
				}
				case 6: {
					if (speedSlot == null) {
						// The speed slot uses this animation as icon and index 9; the gain slot
						// below uses index 6.
						speedSlot = new Slot(18, 1, speedLevel);
						ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
						if (shieldImage != null) {
							shieldImage = null;
						}
						try {
							shieldImage = new Animation(-1, false);
							shieldImage.setFrames(67108864, ImageRegistry.decode(ImageRegistry.read(65536)));
							speedSlot.setIcon(new Animation(shieldImage, -1));
							speedSlot.icon.setFrame(speedLevel - 1);
						}
						catch (Exception e) {}
						speedSlot.listener = this;
						speedSlot.setButton(new MenuItem(buttonTemplate, -1, -1, (byte) 0));
						speedSlot.setSlotIndex(9);
					}

					if (gainSlot == null) {
						gainSlot = new Slot(19, 0, gainLevel);
						ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
						if (rocketImage != null) {
							rocketImage = null;
						}
						try {
							rocketImage = new Animation(-1, false);
							rocketImage.setFrames(68550656, ImageRegistry.decode(ImageRegistry.read(1507328)));
							gainSlot.setIcon(new Animation(rocketImage, -1));
							gainSlot.icon.setFrame(gainLevel - 1);
						}
						catch (Exception e) {}
						gainSlot.setButton(new MenuItem(buttonTemplate, -1, -1, (byte) 0));
						gainSlot.listener = this;
						gainSlot.setSlotIndex(6);
					}
					loadLevel++;
					break;
				}
				case 7:
					// Each panel is built once with the parts passed to setInfoDialog,
					// setHintDialog, setLevelEndDialog and setPauseDialog, which must have been
					// called before this step.
					if (mainMenu == null) {
						mainMenu = new Container(6, this);
						mainMenu.setActive(true);
						mainMenu.setBounds(new int[] {
							130, 15, 540, 450
						});
						mainMenu.modal = true;
						mainMenu.addChild(menuBorder);
						mainMenu.addChild(menuWidgetA);
						mainMenu.addChild(menuWidgetB);
						mainMenu.addChild(menuWidgetC);
						mainMenu.addChild(menuButton);
					}
					if (resultContainer == null) {
						resultContainer = new Container(7, this);
						resultContainer.setBounds(new int[] {
							174, 22, 452, 436
						});
						resultContainer.setActive(true);
						resultContainer.modal = true;
						resultContainer.pinned = true;
						resultContainer.addChild(resultBorder);
						resultContainer.addChild(resultWidget);
						resultContainer.addChild(resultItem);
					}
					// The close button sits at the top right and is not added as a child;
					// pointerPressed and pointerReleased call it directly.
					if (closeButton == null) {
						closeButton = new MenuItem(17, -1, (byte) 0, 0);
						closeButton.setBounds(new int[] {
							630, 5, 165, 62
						});
						closeButton.inputListener = this;
						closeButton.parent = this;
					}
					if (upgradePanel == null) {
						upgradePanel = new Container(30, this);
						upgradePanel.setActive(true);
						upgradePanel.setBounds(new int[] {
							130, 0, 540, 480
						});
						upgradePanel.modal = true;
						upgradePanel.addChild(upgradeBorder);
						int currentY = 10;
						int index = 0;
						// Five buttons for six rows: row 3 has none
						for (int i = -1; ++i < 6;) {
							if (i != 3) {
								upgradeButtons[index] = new MenuItem(upgradeTemplate, i + 256, -1, (byte) 1);
								// Each button is centred in an 88 px row, and rows are 92 px
								// apart, matching the rows drawn by drawUpgradePanel.
								upgradeButtons[index].setPosition(300, currentY + (88 - upgradeButtons[index].frames) / 2);
								upgradePanel.addChild(upgradeButtons[index++]);
								currentY += 92;
							}
						}
					}
					if (upgradeInfoPanel == null) {
						upgradeInfoPanel = new Container(31, this);
						upgradeInfoPanel.setBounds(new int[] {
							133, 120, 533, 240
						});
						upgradeInfoPanel.setActive(true);
						upgradeInfoPanel.addChild(infoBorder);
						upgradeInfoPanel.addChild(infoButton);
					}
					ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
					try {
						// Image references of the main menu and result screen art, used by
						// paintParent and paint.
						starIconRef = 70385664;
						medalRef = 70451200;
						panelFrameRef = 69337088;
						cardRef = 70516736;
						overlayRef = 67633152;
						timeBarRef = 69271552;
						scoreBarRef = 70320128;
					}
					catch (Exception e) {}
					// The level opens with the main menu showing: the game is frozen and gameplay
					// input stays off until command 16 or a back key closes it.
					setDialogActive(true);
					mainMenuShown = true;
					acceptInput = false;
					setParent(mainMenu);
					loadLevel++;
					// Key 6 taps at the screen centre.
					pendingX = 400;
					pendingY = 240;
					spawnRecorded = false;
					// Records how many entries LevelMenu has pending when the level starts.
					menuCount = LevelMenu.pending.size();
					break;
				default:
					loadLevel = -1;
					break;
			}

			if (loadLevel == -1) {
				return true;
			}
			return false;
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Commands: 16 closes the main menu, 17 opens it, 20 opens the reward state and forwards to
	 * the outer listener, 32 closes an info node and shows its next one, 33 closes the upgrade
	 * panel, 256 to 261 buy a unit.
	 */
	public final void handleCommand(int source, int action) {
		switch (action) {
			case 16:
				// Close the main menu
				setDialogActive(false);
				mainMenuShown = false;
				detachParent();
				acceptInput = true;
				return;
			case 17:
				// Open the main menu
				acceptInput = false;
				setDialogActive(true);
				setParent(mainMenu);
				mainMenuShown = true;
				return;
			case 20:
				inRewardScreen = true;
				setDialogActive(true);
				inputListener.handleCommand(id, action);
				return;
			case 32:
				setDialogActive(false);
				detachParent();
				transitioning = false;
				// nodes[levelIndex][1] links to a follow-up node; showNode skips nodes already
				// shown.
				if (CommandHandler.nodes[levelIndex][1] != -1) {
					levelIndex = CommandHandler.nodes[levelIndex][1];
					showNode(levelIndex, -1, -1, CommandHandler.nodes[levelIndex][4] == 1);
					return;
				}
				break;
			case 33:
				acceptInput = true;
				setDialogActive(false);
				upgradeOpen = false;
				detachParent();
				return;
			case 256:
			case 257:
			case 258:
			case 259:
			case 260:
			case 261:
				// Buy a unit from the upgrade panel
				createUnit(action - 256, -1, -1, false);
				// Pays unitCosts for the type just created, then refreshes the panel buttons and
				// closes the panel.
				spendCoins(CommandHandler.unitCosts[action - 256]);
				updateUpgradeButtons();
				acceptInput = true;
				setDialogActive(false);
				upgradeOpen = false;
				detachParent();
				break;
			default:
				break;
		}
	}

	/** Sets the container used to show info nodes. */
	public final void setRewardDialog(Container screen) {
		screenHolder = screen;
	}

	/** Shows an info node once, unless another one is up; it is placed in the quarter of the screen away from (x, y). */
	public final void showNode(int nodeId, int x, int y, boolean autoConfirm) {
		// A node appears at most once: it is marked shown even when it has no text (-1) and is not
		// displayed.
		if (Settings.shownNodes[nodeId] || transitioning) {
			return;
		}
		Settings.shownNodes[nodeId] = true;
		levelIndex = nodeId;
		if (CommandHandler.nodes[nodeId][0] == -1) {
			return;
		}
		if (!autoConfirm) {
			if (x == -1) {
				x = CommandHandler.nodes[levelIndex][2];
			}
			if (y == -1) {
				y = CommandHandler.nodes[levelIndex][3];
			}
			// Example: a point at (600, 100) gives x = 200, y = 104 and mask 1, so the 396 by 236
			// panel sits left of and below the point.
			boolean rightSide = x >= 400;
			if (rightSide) {
				x -= 400;
			}
			else {
				x += 4;
			}
			int layoutMask = rightSide ? 1 : 0;
			boolean bottomSide = y >= 240;
			if (bottomSide) {
				y -= 240;
			}
			else {
				y += 4;
			}
			layoutMask += bottomSide ? 2 : 0;
			// Child 0 of the holder is its border, whose anchor gets the layout mask (bit 0 right
			// half, bit 1 bottom half); child 1 is the text label.
			TiledBorder frame = (TiledBorder) screenHolder.childAt(0);
			frame.anchor = layoutMask;

			screenHolder.setBounds(new int[] {
				x, y, 396, 236
			});
		}
		((Label) screenHolder.childAt(1)).textId = CommandHandler.nodes[nodeId][0];
		setParent(screenHolder);
		setDialogActive(true);
		// transitioning blocks gameplay input and further nodes until command 32 clears it.
		transitioning = true;
	}

	public static int getStage() {
		return stage;
	}

	/** Enables the HUD unit buttons the player can afford. */
	private void updateHudButtons() {
		for (int i = -1; ++i < hudButtons.length;) {
			// A button is enabled when column 2 of its unitTable row is at most the current coins.
			hudButtons[i].setEnabled(CommandHandler.unitTable[hudButtons[i].id][2] <= coins);
		}
	}

	/** Enables the affordable upgrade buttons and focuses the first one. */
	private void updateUpgradeButtons() {
		int firstEnabled = -1;
		upgradePanel.clearFocus();
		for (int i = -1; ++i < upgradeButtons.length;) {
			boolean canAfford = CommandHandler.unitTable[upgradeButtons[i].id - 256][2] <= coins;
			upgradeButtons[i].setEnabled(canAfford);
			if (canAfford && firstEnabled == -1) {
				firstEnabled = i;
			}
		}
		if (firstEnabled != -1) {
			// Focus index is one higher because child 0 of the panel is its border.
			upgradePanel.setFocus(firstEnabled + 1);
		}
	}

	/** Receives the parts of the main menu. */
	public final void setInfoDialog(TiledBorder border, MenuItem item, Label widgetA, Label widgetB, Label widgetC) {
		menuBorder = border;
		menuButton = item;
		menuWidgetA = widgetA;
		menuWidgetB = widgetB;
		menuWidgetC = widgetC;
	}

	/** Receives the parts of the result screen. */
	public final void setHintDialog(TiledBorder border, MenuItem menuItem, Label widget) {
		resultBorder = border;
		resultItem = menuItem;
		resultWidget = widget;
	}

	/** Receives the parts of the upgrade panel. */
	public final void setLevelEndDialog(TiledBorder border, MenuItem template) {
		upgradeBorder = border;
		upgradeTemplate = template;
	}

	/** Receives the parts of the upgrade info panel. */
	public final void setPauseDialog(TiledBorder border, MenuItem item) {
		infoBorder = border;
		infoButton = item;
	}

	public final void setTileset(int bgImageRef, int[][] clipRegions) {
		backgroundImageRef = bgImageRef;
		imageOffsets = clipRegions;
	}

	public final void setShadeImage(int footerRef) {
		footerImageRef = footerRef;
	}

	public final void setEffects(Animation bar, Image corner, Animation status) {
		cornerIcon = corner;
		gaugeImage = bar;
		statusIcon = status;
		// The gauge image travels 88 px minus its own width, e.g. 40 px for a 48 px image.
		gaugeWidth = 88 - gaugeImage.width;
		status.setPosition(795 - status.width * 21 / 20, 7);
	}

	private static void addCoins(int amount) {
		coins += amount;
		// Keeps counters[0] equal to the coins so a coin goal sees every change.
		counters[0] = coins;
	}

	public final void update(long now) {
		if (lastTick == -1L) {
			lastTick = now;
		}
		// d is in milliseconds; (d << 11) / 1000 turns it into fixed-point seconds, e.g. 16 ms
		// adds 32.
		long d = now - lastTick;
		lastTick = now;
		// On the reward screen the remaining coins are counted down one by one
		if (levelRunning && inRewardScreen) {
			// After the 2-second wait, one coin per update moves into Settings.score until none
			// are left.
			if (spawnCountdown > 0 || coins <= 0) {
				spawnCountdown = (int) (spawnCountdown - (d << 11) / 1000L);
			}
			else {
				spawnCountdown = 0;
				coins--;
				Settings.score++;
			}
		}
		if (particlesActive) {
			for (int i = -1; ++i < 32;) {
				Particle p = (Particle) particles.elementAt(i);
				int step = (int) d;
				// Both particle timers drop by the frame time; once fallDelay is below 0 the
				// particle falls straight down with dirY 2048 (1.0).
				p.fallDelay -= (step << 11) / 1000;
				p.life -= (step << 11) / 1000;
				if (p.fallDelay < 0) {
					p.dirX = 0;
					p.dirY = 2048;
				}
				if (p.life > 0) {
					// Positions move by speed times direction per millisecond, scaled to the frame
					// time.
					p.x += p.speed * p.dirX * step / 1000;
					p.y += p.speed * p.dirY * step / 1000;
				}
			}
		}
		// While a dialog is open the game is frozen
		if (dialogActive) {
			return;
		}
		// Time and rating only advance until all goals are met.
		if (!levelRunning) {
			elapsedTime = (int) (elapsedTime + (d << 11) / 1000L);
			// On stage 1 node 11 appears once more than 3 seconds have passed.
			if (elapsedTime >> 11 > 3 && stage == 1) {
				showNode(11, -1, -1, false);
			}
			// Over the gold time the rank drops to 1, over the silver time to 2; it never goes
			// back up.
			if (elapsedTime >> 11 > goldTime) {
				if (elapsedTime >> 11 > silverTime) {
					timeRank = 2;
				}
				else {
					timeRank = 1;
				}
			}
		}
		// Counts down 2 seconds between calls to assignNearestEnemy.
		assignTimer = (int) (assignTimer - (d << 11) / 1000L);
		if (towers != null) {
			for (int i = -1; ++i < towers.size();) {
				((Tower) towers.elementAt(i)).update(d);
			}
		}
		if (projectiles != null) {
			for (int i = -1; ++i < projectiles.size();) {
				((ChaserSprite) projectiles.elementAt(i)).update(d);
			}
		}
		if (mobileTowers != null) {
			for (int i = -1; ++i < mobileTowers.size();) {
				((Mobile) mobileTowers.elementAt(i)).update(d);
			}
		}
		if (mobiles != null) {
			// The index only advances when the mobile stays, since a removal shifts the next one
			// into this index.
			for (int i = 0; i < mobiles.size();) {
				MovingSprite mob = (MovingSprite) mobiles.elementAt(i);
				// The centre is taken before update, so hits are tested where the mobile was at
				// the start of the frame.
				int[] pos1 = mob.getCenter();
				mob.update(d);
				if (!mob.held && mob.thrown) {
					// A thrown mobile knocks away whatever it hits
					for (int ii = -1; ++ii < enemies.size();) {
						Sprite en = (Sprite) enemies.elementAt(ii);
						if (en.state == 0 && en.overlaps(pos1[0], pos1[1], 1, 1)) {
							// The push target is 400 px along the throw direction, e.g. dirX 2048
							// (1.0) and dirY 0 give (400, 0); the enemy is sent toward it with a
							// unit vector scaled by 2048.
							int sourceX = 400 * mob.dirX >> 11;
							int sourceY = 400 * mob.dirY >> 11;
							int[] pos2 = en.getCenter();
							int dx = Math.abs(sourceX - pos2[0]);
							int dy = Math.abs(sourceY - pos2[1]);
							int distance = MathUtil.sqrt(dx * dx + dy * dy);
							en.moveTo(
								new int[] {
								sourceX, sourceY, 1, 1
							},
								-1, (sourceX - pos2[0] << 11) / distance, (sourceY - pos2[1] << 11) / distance, 0
							);
							// State 4 marks knocked enemies; saveState drops them.
							en.setState(4);
						}
					}

					for (int ii = -1; ++ii < towers.size();) {
						Actor t = (Tower) towers.elementAt(ii);
						if (!t.dead && !t.held && t.intersects(pos1[0], pos1[1], 1, 1)) {
							// Towers and projectiles are pushed toward a point 1000 px along the
							// throw direction, with the same unit-vector scaling.
							int sourceX = 1000 * mob.dirX >> 11;
							int sourceY = 1000 * mob.dirY >> 11;
							int[] pos2 = t.getCenter();
							int dx = Math.abs(sourceX - pos2[0]);
							int dy = Math.abs(sourceY - pos2[1]);
							int distance = MathUtil.sqrt(dx * dx + dy * dy);
							t.push(
								(sourceX - pos2[0] << 11) / distance,
								(sourceY - pos2[1] << 11) / distance
							);
							// Records that a tower was pushed by a thrown mobile.
							Settings.towerPushed = true;
						}
					}

					for (int ii = -1; ++ii < projectiles.size();) {
						Actor p = (ChaserSprite) projectiles.elementAt(ii);
						if (!p.dead && !p.held && p.intersects(pos1[0], pos1[1], 1, 1)) {
							int sourceX = 1000 * mob.dirX >> 11;
							int sourceY = 1000 * mob.dirY >> 11;
							int[] pos2 = p.getCenter();
							int dx = Math.abs(sourceX - pos2[0]);
							int dy = Math.abs(sourceY - pos2[1]);
							int distance = MathUtil.sqrt(dx * dx + dy * dy);
							p.push(
								(sourceX - pos2[0] << 11) / distance,
								(sourceY - pos2[1] << 11) / distance
							);
						}
					}
				}
				else if (mob.grounded) {
					// A grounded mobile is dropped as target by every mobile tower chasing it.
					for (int ii = -1; ++ii < mobileTowers.size();) {
						((Mobile) mobileTowers.elementAt(ii)).onTargetGone(mob.id);
					}
				}
				// Remove mobiles that have left the screen
				if (mob.leaving && mob.offsetY < -50) {
					// A mobile that is leaving is removed once it is more than 50 px above its
					// area.
					int index = mobileIds.indexOf(new Integer(mob.id));
					mobileIds.removeElementAt(index);
					mobiles.removeElementAt(index);
					continue;
				}
				i++;
			}
		}
		if (markers != null) {
			for (int i = -1; ++i < markers.size();) {
				Icon marker = (Icon) markers.elementAt(i);
				// While its animation plays the marker waits; when it ends the last frame is held
				// and the life countdown starts on later frames.
				if (marker.playing) {
					if (marker.sprite != null) {
						marker.playing = !marker.sprite.update(d);
					}
					if (!marker.playing) {
						marker.frame = marker.frameCount - 1;
					}
					continue;
				}
				// Life drops by 1024 per second.
				marker.life = (int) (marker.life - 1024L * d / 1000L);
				if (marker.sprite != null) {
					// The shown frame scales with the life left: with 8 frames and 122880 life
					// left, frame 4 is shown.
					marker.frame = marker.life * marker.frameCount / 245760;
				}
				// A marker out of life removes itself through removeMarker, which also clears it
				// as target of every tower.
				if (marker.life <= 0 && marker.listener != null) {
					marker.listener.removeMarker(marker.id);
				}
			}
		}
		if (enemies != null) {
			for (int i = -1; ++i < enemies.size();) {
				((Sprite) enemies.elementAt(i)).update(d);
			}
		}
		if (slots != null) {
			for (int i = -1; ++i < slots.length;) {
				if (slots[i] != null) {
					slots[i].update(d);
				}
			}
		}
		// Slots are updated in order: soldiers, base, pickup, speed, gain.
		baseSlot.update(d);
		if (shieldActive) {
			// Below level 4 the shield recharges for 3 seconds (6144) after being bought back.
			if (shieldTimer > 0) {
				shieldEffect.update(d);
				shieldTimer = (int) (shieldTimer - (d << 11) / 1000L);
				// The charge climbs from 0 to 100 as the timer runs out: 3072 left gives 100 - 50
				// = 50.
				shieldPercent = 100 - 100 * shieldTimer / 6144;
			}
			else if (baseSlot.level < 4) {
				if (shieldTimer <= 0) {
					// Recharge done: the shield is off again and the charge is full.
					shieldActive = false;
					shieldPercent = 100;
				}
			}
			else if (spendCoins(CommandHandler.upgradeTable[2][baseSlot.level - 1][2])) {
				// At level 4 the active shield pays coins each second (2048) for a marker at a
				// random spot; it stays on without markers when coins run short.
				createMarker(-1, -1, true);
				shieldTimer = 2048;
			}
		}
		pickupSlot.update(d);
		// Each gauge half lasts table column 2 shifted by 10: a value of 10 gives 10240, 5
		// seconds, so 10 seconds in all before the pending coins are paid.
		if (gainActive) {
			if (gainFirstPhase &&
				gainTimer >= CommandHandler.upgradeTable[0][gainLevel - 1][2] << 10) {
				gainFirstPhase = false;
				gainTimer = 0;
			}
			else if (gainTimer >= CommandHandler.upgradeTable[0][gainLevel - 1][2] << 10) {
				gainActive = false;
				addCoins(gainPending);
				gainPending = 0;
			}
			// The timer grows after the check, so the phase change is seen one frame after it is
			// reached.
			gainTimer = (int) (gainTimer + (d << 11) / 1000L);
		}
		speedSlot.update(d);
		if (speedActive) {
			if (speedFirstPhase &&
				speedTimer >= CommandHandler.upgradeTable[1][speedLevel - 1][2] << 10) {
				speedFirstPhase = false;
				speedTimer = 0;
			}
			else if (speedTimer >= CommandHandler.upgradeTable[1][speedLevel - 1][2] << 10) {
				speedActive = false;
				consecutiveHits = 0;
				// When the second half ends the stored units appear at random spots and the
				// falling-enemy streak is reset.
				spawnPendingUnits();
			}
			speedTimer = (int) (speedTimer + (d << 11) / 1000L);
		}
		gainSlot.update(d);
		if (assignTimer <= 0) {
			assignTimer = 4096;
			// Every idle projectile gets the nearest free enemy the energy allows.
			assignNearestEnemy();
		}
		// Idle mobile towers take the first free mobile
		for (int i = -1; ++i < mobileTowers.size();) {
			Mobile t = (Mobile) mobileTowers.elementAt(i);
			if ((t.target == null ? 0 : 1) == 0) {
				for (int ii = -1; ++ii < mobiles.size();) {
					MovingSprite mobile = (MovingSprite) mobiles.elementAt(ii);
					// A mobile tower takes only a mobile that is neither held nor claimed, and
					// claims it so no other tower takes it.
					if (!mobile.held && !mobile.claimed) {
						t.setTarget(mobile);
						mobile.claim();
						break;
					}
				}
			}
		}
		// The index only advances when the event stays; due events spawn a mobile of the type in
		// their high 32 bits.
		for (int i = 0; i < timedEvents.size();) {
			long whenRaw = ((Long) timedEvents.elementAt(i)).longValue();
			// The low 32 bits hold the spawn time in fixed-point seconds, compared directly with
			// elapsedTime.
			if ((whenRaw & 0xffffffffL) <= elapsedTime) {
				timedEvents.removeElementAt(i);
				createMobile((int) (whenRaw >> 32), false, -1, -1);
				continue;
			}
			i++;
		}
		if (baseFlashTimer > 0) {
			baseFlashTimer = (int) (baseFlashTimer - (d << 11) / 1000L);
			// Frames step every 200 fixed-point units and wrap over shakeSequence; 8192 lasts 4
			// seconds.
			baseFlashFrame = baseFlashTimer / 200 % CommandHandler.shakeSequence.length;
		}
		if (pickupFlashTimer > 0) {
			pickupFlashTimer = (int) (pickupFlashTimer - (d << 11) / 1000L);
			pickupFlashFrame = pickupFlashTimer / 200 % CommandHandler.shakeSequence.length;
		}
		if (coinFlashTimer > 0) {
			coinFlashTimer = (int) (coinFlashTimer - (d << 11) / 1000L);
			coinFlashFrame = coinFlashTimer / 200 % CommandHandler.shakeSequence.length;
		}
		// The rating is computed only once, on the frame when all goals are first met.
		if (activatePendingWaves()) {
			if (!levelRunning) {
				// Rank 0 earns the gold score and 4, rank 1 the silver score and 3, rank 2 the
				// bronze score and 2.
				scoreEarned = (timeRank == 0) ? goldScore :
								((timeRank == 1) ? silverScore : bronzeScore);
				stars = (timeRank == 0) ? 4 :
						((timeRank == 1) ? 3 : 2);
				System.out.println("Here");
				// Entry 4 is queued when the level took more than 30 minutes.
				if ((elapsedTime >> 11) / 60 > 30) {
					LevelMenu.queueLevel(4);
				}
				// Entry 2 is queued when one and a half times the time is still under the gold
				// time: 60 s gives 90, below a gold time of 100.
				if ((elapsedTime >> 11) * 3 / 2 < goldTime) {
					LevelMenu.queueLevel(2);
				}
				if (stage < 3) {
					perfect = true;
				}
				if (!perfect) {
					LevelMenu.queueLevel(9);
				}
				if (!playerAttacked) {
					LevelMenu.queueLevel(7);
				}
				Settings.onLevelComplete();
			}
			levelRunning = true;
		}
		// Affordability can change every frame, so both button sets are refreshed at the end of
		// each update.
		updateUpgradeButtons();
		updateHudButtons();
	}

	public final int getEarnedMoney() {
		return scoreEarned;
	}

	public static int getLevelScore() {
		return coins;
	}

	public final int getResult() {
		return stars;
	}

	/**
	 * Draws back to front: backdrop, footer, slot regions, base slot with shield gauge, markers,
	 * back columns 0, 1 and 3, towers, projectiles, mobile towers, mobiles, front columns 4, 2 and
	 * 5, then HUD, goal progress, pickup stack, slots, enemies, flashes and particles.
	 */
	public final void paint(Graphics g) {
		if (background != null) {
			background.paintChildren(g);
		}

		// Image references keep the archive index in the top byte and the image id in the low 24
		// bits.
		Image image = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(backgroundImageRef >> 24, backgroundImageRef & 0xffffff));
		Image flashImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(hudImageRef >> 24, hudImageRef & 0xffffff));
		ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 327680));

		Image footer;
		// The footer is drawn against the bottom edge of the screen.
		if ((footer = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(footerImageRef >> 24, footerImageRef & 0xffffff))) != null) {
			g.drawImage(footer, 0, height - footer.getHeight(), 0);
		}
		// Background regions under the occupied slots
		if (imageOffsets != null && image != null) {
			for (int i = -1; ++i < imageOffsets.length;) {
				if (slotFilled[i]) {
					// The clip limits drawing to the slot's rectangle, and the whole image is
					// drawn shifted by the region offset, so only that region shows at the slot's
					// origin.
					g.setClip(CommandHandler.slotOrigins[i][0], CommandHandler.slotOrigins[i][1], imageOffsets[i][2], imageOffsets[i][3]);
					g.drawImage(image, CommandHandler.slotOrigins[i][0] - imageOffsets[i][0], CommandHandler.slotOrigins[i][1] - imageOffsets[i][1], 0);
				}
			}
			g.setClip(0, 0, 800, 480);
		}

		if (drawPhase != 1 && baseSlot != null) {
			baseSlot.paintChildren(g);
			Image gaugeBack = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(gaugeBackRef >> 24, gaugeBackRef & 0xffffff));
			Image gaugeFill = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(gaugeFillRef >> 24, gaugeFillRef & 0xffffff));
			if (gaugeBack != null) {
				g.drawImage(gaugeBack, CommandHandler.slotLayout[8][4], CommandHandler.slotLayout[8][5], 0);
			}
			if (gaugeFill != null) {
				// The shield gauge fills from the bottom: a 60 px fill image at 50 percent shows
				// its lower 30 px.
				int shieldHeight = gaugeFill.getHeight() * shieldPercent / 100;
				g.setClip(CommandHandler.slotLayout[8][4], CommandHandler.slotLayout[8][5] + (gaugeBack.getHeight() - shieldHeight), gaugeFill.getWidth(), shieldHeight);
				g.drawImage(gaugeFill, CommandHandler.slotLayout[8][4], CommandHandler.slotLayout[8][5], 0);
				g.setClip(0, 0, 800, 480);
			}
			if (shieldActive) {
				shieldEffect.paint(g);
			}
		}
		if (drawPhase != 2 && markers != null) {
			int count = markers.size();
			for (int i = -1; ++i < count;) {
				((Icon) markers.elementAt(i)).paintChildren(g);
			}
		}
		// Back row slots; the one in front is drawn last
		if (drawPhase != 3) {
			// In each column pair the soldier at index c is painted last, on top, when it is in
			// row 0, and first otherwise.
			if (slots != null &&
				slots[0] != null) {
				if (slots[0].getRow() == 0) {
					if (slots[6] != null && slots[6].visible) {
						slots[6].paintChildren(g);
					}
					if (slots[0].visible) {
						slots[0].paintChildren(g);
					}
				}
				else {
					if (slots[0].visible) {
						slots[0].paintChildren(g);
					}
					if (slots[6] != null && slots[6].visible) {
						slots[6].paintChildren(g);
					}
				}
			}
			if (slots != null &&
				slots[1] != null) {
				if (slots[1].getRow() == 0) {
					if (slots[7] != null && slots[7].visible) {
						slots[7].paintChildren(g);
					}
					if (slots[1].visible) {
						slots[1].paintChildren(g);
					}
				}
				else {
					if (slots[1].visible) {
						slots[1].paintChildren(g);
					}
					if (slots[7] != null && slots[7].visible) {
						slots[7].paintChildren(g);
					}
				}
			}
			if (slots != null &&
				slots[3] != null) {
				if (slots[3].getRow() == 0) {
					if (slots[9] != null && slots[9].visible) {
						slots[9].paintChildren(g);
					}
					if (slots[3].visible) {
						slots[3].paintChildren(g);
					}
				}
				else {
					if (slots[3].visible) {
						slots[3].paintChildren(g);
					}
					if (slots[9] != null && slots[9].visible) {
						slots[9].paintChildren(g);
					}
				}
			}
		}
		// Towers sit between the back and front soldier columns.
		if (drawPhase != 4 && towers != null) {
			int st = towers.size();
			for (int i = -1; ++i < st;) {
				((Tower) towers.elementAt(i)).paintChildren(g);
			}
		}
		if (drawPhase != 5) {
			if (projectiles != null) {
				int ct = projectiles.size();
				for (int i = -1; ++i < ct;) {
					((ChaserSprite) projectiles.elementAt(i)).paintChildren(g);
				}
			}
			if (mobileTowers != null) {
				int ct = mobileTowers.size();
				for (int i = -1; ++i < ct;) {
					((Mobile) mobileTowers.elementAt(i)).paintChildren(g);
				}
			}
			if (mobiles != null) {
				int ct = mobiles.size();
				for (int i = -1; ++i < ct;) {
					((MovingSprite) mobiles.elementAt(i)).paintChildren(g);
				}
			}
		}
		// Front row slots
		if (drawPhase != 3) {
			// Front columns 4, 2 and 5 are painted after the units, so they cover them.
			if (slots != null &&
				slots[4] != null) {
				if (slots[4].getRow() == 0) {
					if (slots[10] != null && slots[10].visible) {
						slots[10].paintChildren(g);
					}
					if (slots[4].visible) {
						slots[4].paintChildren(g);
					}
				}
				else {
					if (slots[4].visible) {
						slots[4].paintChildren(g);
					}
					if (slots[10] != null && slots[10].visible) {
						slots[10].paintChildren(g);
					}
				}
			}
			if (slots != null &&
				slots[2] != null) {
				if (slots[2].getRow() == 0) {
					if (slots[8] != null && slots[8].visible) {
						slots[8].paintChildren(g);
					}
					if (slots[2].visible) {
						slots[2].paintChildren(g);
					}
				}
				else {
					if (slots[2].visible) {
						slots[2].paintChildren(g);
					}
					if (slots[8] != null && slots[8].visible) {
						slots[8].paintChildren(g);
					}
				}
			}
			if (slots != null &&
				slots[5] != null) {
				if (slots[5].getRow() == 0) {
					if (slots[11] != null && slots[11].visible) {
						slots[11].paintChildren(g);
					}
					if (slots[5].visible) {
						slots[5].paintChildren(g);
					}
				}
				else {
					if (slots[5].visible) {
						slots[5].paintChildren(g);
					}
					if (slots[11] != null && slots[11].visible) {
						slots[11].paintChildren(g);
					}
				}
			}
		}
		// HUD
		Image coinFlashImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(hudImageRef >> 24, hudImageRef & 0xffffff));
		Image panelFrame = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(panelFrameRef >> 24, panelFrameRef & 0xffffff));
		ImageRegistry.resources.elementAt(ImageRegistry.indexOf(timeBarRef >> 24, timeBarRef & 0xffffff));
		ImageRegistry.resources.elementAt(ImageRegistry.indexOf(scoreBarRef >> 24, scoreBarRef & 0xffffff));
		// The coin panel sits 5 px from the top right corner; the other HUD items are placed
		// relative to it.
		Image coinPanel = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 3145728));
		g.drawImage(coinPanel, 800 - coinPanel.getWidth() - 5, 5, 0);
		// Rank 0 shows the gold time, rank 1 the silver time, and rank 2 shows neither.
		switch (timeRank) {
			case 0: {
				statusIcon.setFrame(0);
				statusIcon.paint(g);
				BitmapFont font = BitmapFont.getInstance(-1);
				String s = formatTime(goldTime);
				int x = 795 - statusIcon.width * 12 / 22;
				int y = BitmapFont.getInstance(-1).getAscent(1) + 5 + 6;
				BitmapFont.getInstance(-1);
				font.drawText(g, 1, s, x, y, 0);
				break;
			}
			case 1: {
				statusIcon.setFrame(1);
				statusIcon.paint(g);
				BitmapFont font = BitmapFont.getInstance(-1);
				String s = formatTime(silverTime);
				int x = 795 - statusIcon.width * 12 / 22;
				int y = BitmapFont.getInstance(-1).getAscent(1) + 5 + 6;
				BitmapFont.getInstance(-1);
				font.drawText(g, 1, s, x, y, 0);
				break;
			}
			default:
				break;
		}

		if (cornerIcon != null) {
			g.drawImage(cornerIcon, 800 - coinPanel.getWidth() - cornerIcon.getWidth() - 10, 5, 0);
		}

		// Elapsed time in whole seconds as mm:ss.
		BitmapFont.getInstance(-1).drawText(g, 1, formatTime(elapsedTime >> 11), 795 - coinPanel.getWidth() + 26, BitmapFont.getInstance(-1).getAscent(1) + 5 + 9, 1);

		// Coins are shortened by formatCount, e.g. 1500 shows as 1.5k.
		BitmapFont.getInstance(-1).drawText(g, 1, new StringBuffer().append("").append(formatCount(coins)).toString(),
			800 - coinPanel.getWidth() - 10 - (cornerIcon.getWidth() << 2) / 5,
			cornerIcon.getHeight() - BitmapFont.getInstance(-1).getAscent(1) + 5 + 5, 0);

		// The coin warning shakes by the offsets picked through shakeSequence while coinFlashTimer
		// runs.
		if (coinFlashTimer > 0) {
			g.drawImage(coinFlashImage, 800 - coinPanel.getWidth() - 10 - (cornerIcon.getWidth() << 2) / 5 + CommandHandler.shakeOffsets[CommandHandler.shakeSequence[coinFlashFrame]][0],
				cornerIcon.getHeight() - BitmapFont.getInstance(-1).getAscent(1) * 3 / 2 + 5 + 5 - coinFlashImage.getHeight() + CommandHandler.shakeOffsets[CommandHandler.shakeSequence[coinFlashFrame]][1] + 5, 0);
		}

		// Gain gauge frames are 0 to 3 by level; the speed gauge uses frames 4 and up.
		if (gainActive) {
			gaugeImage.setFrame(gainLevel - 1);
			int x2;
			if (gainFirstPhase) {
				gaugeImage.transform = 2;
				// First half moves right: with a 40 px travel at half the phase, x2 = 517 + 20 =
				// 537. The second half moves back left.
				x2 = 517 + gaugeWidth * gainTimer / (CommandHandler.upgradeTable[0][gainLevel - 1][2] << 10);
			}
			else {
				gaugeImage.transform = 0;
				x2 = 517 + gaugeWidth * ((CommandHandler.upgradeTable[0][gainLevel - 1][2] << 10) - gainTimer) / (CommandHandler.upgradeTable[0][gainLevel - 1][2] << 10);
			}

			gaugeImage.setPosition(x2, 64 - gaugeImage.height);
			gaugeImage.paint(g);

			// The pending coin amount is clipped to a rectangle derived from the corner icon so it
			// stays inside the HUD.
			g.setClip(800 - coinPanel.getWidth() - cornerIcon.getWidth() - 10 + 75, 5, cornerIcon.getWidth(), cornerIcon.getHeight());
			BitmapFont.getInstance(-1).drawText(
				g,
				2,
				new StringBuffer().append("").append(gainPending).toString(),
				gainFirstPhase ? x2 : x2 + gaugeImage.width,
				64 - (gaugeImage.height - BitmapFont.getInstance(-1).getAscent(2)) / 2,
				gainFirstPhase ? 2 : 1
			);
			g.setClip(0, 0, 800, 480);
		}

		if (speedActive) {
			gaugeImage.setFrame(4 + (speedLevel - 1));
			int x2;
			if (speedFirstPhase) {
				gaugeImage.transform = 2;
				x2 = 517 + gaugeWidth * speedTimer / (CommandHandler.upgradeTable[1][speedLevel - 1][2] << 10);
			}
			else {
				gaugeImage.transform = 0;
				x2 = 517 + gaugeWidth * ((CommandHandler.upgradeTable[1][speedLevel - 1][2] << 10) - speedTimer) / (CommandHandler.upgradeTable[1][speedLevel - 1][2] << 10);
			}

			gaugeImage.setPosition(x2, 30 - gaugeImage.height);
			gaugeImage.paint(g);
		}
		if (hudButtons != null) {
			for (int i = -1; ++i < hudButtons.length;) {
				hudButtons[i].paintChildren(g);
			}
		}
		// Progress of the first open goal
		for (int i = -1; ++i < 4;) {
			// Only the first open goal is shown; empty and reached rows are skipped.
			if (waveSlots[i][0] == -1 || waveSlots[i][2] == 1) {
				continue;
			}
			// Counter 0 is the coin goal and shows the panel frame; other goals show that enemy's
			// frame.
			if (waveSlots[i][0] == 0) {
				g.drawImage(panelFrame, CommandHandler.waveIconPos[0] - panelFrame.getWidth() / 2, CommandHandler.waveIconPos[1] - panelFrame.getHeight() / 2, 0);
			}
			else {
				enemyImage.setPosition(CommandHandler.waveIconPos[0] - enemyImage.width / 2, CommandHandler.waveIconPos[1] - enemyImage.height / 2);
				enemyImage.setFrame(CommandHandler.enemyFrames[waveSlots[i][0]]);
				enemyImage.paint(g);
			}
			if (waveSlots[i][2] == 0) {
				BitmapFont.getInstance(-1).drawText(g, 1,
					new StringBuffer().append("").append(formatCount(counters[waveSlots[i][0]])).append("/").append(formatCount(waveSlots[i][1])).toString(),
					CommandHandler.waveIconPos[0] + enemyImage.width, CommandHandler.waveIconPos[1] + BitmapFont.getInstance(-1).getAscent(1) / 2, 1);
			}
			break;
		}

		drawSpawnQueue(g);
		// The gain and speed slots are hidden while their timers run, matching the input checks.
		if (gainSlot != null && !gainActive) {
			gainSlot.paintChildren(g);
		}

		if (speedSlot != null && !speedActive) {
			speedSlot.paintChildren(g);
		}

		// Enemies are painted after the HUD, so flying enemies stay visible above it.
		if (enemies != null) {
			int len = enemies.size();
			for (int i = -1; ++i < len;) {
				((Sprite) enemies.elementAt(i)).paintChildren(g);
			}
		}
		// The warning flash is drawn on the top edge of the base slot, moved by the current shake
		// offset.
		if (baseFlashTimer > 0) {
			g.drawImage(
				flashImage,
				baseRect[0] + baseRect[2] / 2 + CommandHandler.shakeOffsets[CommandHandler.shakeSequence[baseFlashFrame]][0],
				baseRect[1] + CommandHandler.shakeOffsets[CommandHandler.shakeSequence[baseFlashFrame]][1],
				0
			);
		}
		if (pickupFlashTimer > 0) {
			g.drawImage(
				flashImage,
				pickupRect[0] + pickupRect[2] / 2 + CommandHandler.shakeOffsets[CommandHandler.shakeSequence[pickupFlashFrame]][0],
				pickupRect[1] + CommandHandler.shakeOffsets[CommandHandler.shakeSequence[pickupFlashFrame]][1],
				0
			);
		}
		if (particlesActive) {
			drawParticles(g);
		}
		// Children of this container, such as its first MenuItem, are drawn on top of the game.
		super.paint(g);
		drawPhase = drawPhase++ % 6;
	}

	public final void paintParent(Graphics graphics) {
		// Main menu: level goals and medal times
		if (mainMenuShown && super.parent == mainMenu) {
			// The main menu panel lists up to four goals in rows 57 px apart from y = 110, with
			// the score and medal times on the right.
			super.parent.paintChildren(graphics);

			Graphics g = graphics;

			Image imgFrame = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(panelFrameRef >> 24, panelFrameRef & 0xffffff));
			Image imgCard = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(cardRef >> 24, cardRef & 0xffffff));
			Image imgStar = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(starIconRef >> 24, starIconRef & 0xffffff));
			Image imgMedallion = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(medalRef >> 24, medalRef & 0xffffff));
			Image imgScore = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(scoreBarRef >> 24, scoreBarRef & 0xffffff));
			int rowY = 110;
			g.setColor(11099394);
			g.fillRoundRect(316, 110, 331, 227, 8, 8);
			g.setColor(0);
			g.drawRoundRect(316, 110, 330, 226, 8, 8);
			g.setColor(11102466);
			g.fillRoundRect(318, 112, 327, 56, 8, 8);
			g.setColor(0);
			g.drawRoundRect(318, 112, 326, 55, 8, 8);

			BitmapFont.getInstance(-1).drawText(g, 0, new StringBuffer().append("").append(bronzeScore).toString(), 322,
				167 - (55 - BitmapFont.getInstance(-1).getAscent(0)) / 2, 1);
			g.drawImage(imgCard, 648 - imgCard.getWidth() * 3 / 2, 112 + (55 - imgCard.getHeight()) / 2, 0);

			for (int i = -1; ++i < 4;) {
				g.setColor(7680016);
				g.fillRoundRect(155, rowY, 51, 56, 8, 8);
				g.setColor(9650959);
				g.fillRoundRect(207, rowY, 106, 56, 8, 8);
				g.setColor(0);
				g.drawRoundRect(155, rowY, 50, 55, 8, 8);
				g.drawRoundRect(207, rowY, 105, 55, 8, 8);
				if (waveSlots[i][0] != -1) {
					if (waveSlots[i][0] == 0) {
						g.drawImage(imgFrame, 155 + (50 - imgFrame.getWidth()) / 2, rowY + (55 - imgFrame.getHeight()) / 2, 0);
					}
					else {
						enemyImage.setPosition(155 + (50 - enemyImage.width) / 2, rowY + (55 - enemyImage.height) / 2);
						enemyImage.setFrame(CommandHandler.enemyFrames[waveSlots[i][0]]);
						enemyImage.paint(g);
					}
					// An unmet goal shows its target; a met one shows the completion image
					// instead.
					if (waveSlots[i][1] > counters[waveSlots[i][0]] &&
						waveSlots[i][2] != 1) {
						BitmapFont.getInstance(-1).drawText(g, 0, formatCount(waveSlots[i][1]), 259, rowY + 55 - (55 - BitmapFont.getInstance(-1).getAscent(0)) / 2, 0);
					}
					else {
						g.drawImage(imgScore, 207 + (105 - imgScore.getWidth()) / 2, rowY + (55 - imgScore.getHeight()) / 2, 0);
					}
				}
				rowY += 57;
			}

			g.setColor(5318656);
			g.drawLine(320, 251, 643, 251);
			g.drawLine(320, 252, 643, 252);
			g.setColor(12806656);
			// Gold time under the star image, silver time under the medal image, each paired with
			// its score.
			g.drawImage(imgStar, 326, 167 + (56 - imgStar.getHeight()) / 2 + 4, 0);

			BitmapFont r = BitmapFont.getInstance(-1);
			String s = formatTime(goldTime);
			int x = 326 + imgStar.getWidth() / 2;
			int y = 223 + (28 - imgStar.getHeight()) / 2 - 3;
			BitmapFont.getInstance(-1);
			r.drawText(g, 0, s, x, y, 0);

			g.drawImage(imgMedallion, 326, 251 + (56 - imgStar.getHeight()) / 2 + 4, 0);

			BitmapFont h = BitmapFont.getInstance(-1);
			String s2 = formatTime(silverTime);
			int x2 = 326 + imgStar.getWidth() / 2;
			int y2 = 307 + (28 - imgStar.getHeight()) / 2 - 3;
			BitmapFont.getInstance(-1);
			h.drawText(g, 0, s2, x2, y2, 0);

			g.drawImage(imgCard, 648 - (imgCard.getWidth() << 1), 209 + (42 - imgCard.getHeight()) / 2, 0);
			BitmapFont.getInstance(-1).drawText(g, 0, new StringBuffer().append("").append(goldScore).toString(),
				648 - imgCard.getWidth() * 3 / 2, 209 - (42 - BitmapFont.getInstance(-1).getAscent(0)) / 2, 0);
			g.drawImage(imgCard, 648 - (imgCard.getWidth() << 1), 293 + (42 - imgCard.getHeight()) / 2, 0);
			BitmapFont.getInstance(-1).drawText(g, 0, new StringBuffer().append("").append(silverScore).toString(),
				648 - imgCard.getWidth() * 3 / 2, 293 - (42 - BitmapFont.getInstance(-1).getAscent(0)) / 2, 0);
			super.parent.paintParent(graphics);
			return;
		}
		// Result screen
		if (inRewardScreen && super.parent == resultContainer) {
			// The result screen lists coins, time, score earned and the running total from
			// Settings.score, which update grows as coins count down.
			super.parent.paintChildren(graphics);

			Graphics g = graphics;

			Image imgFrame = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(panelFrameRef >> 24, panelFrameRef & 0xffffff));
			Image imgHeader = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(timeBarRef >> 24, timeBarRef & 0xffffff));
			Image imgCard = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(cardRef >> 24, cardRef & 0xffffff));
			Image imgProgress = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(overlayRef >> 24, overlayRef & 0xffffff));
			Image imgStar = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(starIconRef >> 24, starIconRef & 0xffffff));
			Image imgMedallion = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(medalRef >> 24, medalRef & 0xffffff));
			g.drawImage(imgFrame, 230, 109, 17);
			// Half the frame width is used as spacing between rows.
			int gap = imgFrame.getWidth() >> 1;
			int textHeight = BitmapFont.getInstance(-1).getAscent(1);

			BitmapFont.getInstance(-1).drawText(g, 1, GameScreen.getString(79), 254, 109 + (imgFrame.getHeight() - (imgFrame.getHeight() - textHeight) / 2), 1);
			BitmapFont.getInstance(-1).drawText(g, 1, new StringBuffer().append("").append(coins).toString(), 569,
				109 + imgFrame.getHeight() - (imgFrame.getHeight() - textHeight) / 2, 2);

			int currentY = 109 + (imgFrame.getHeight() + gap);
			g.drawImage(imgHeader, 230, currentY, 17);
			BitmapFont.getInstance(-1).drawText(g, 1, GameScreen.getString(80), 254, currentY + (imgHeader.getHeight() - (imgHeader.getHeight() - textHeight) / 2), 1);
			BitmapFont.getInstance(-1).drawText(g, 1, formatTime(elapsedTime >> 11), 569, currentY + imgHeader.getHeight() - (imgHeader.getHeight() - textHeight) / 2, 2);

			currentY += imgHeader.getHeight() + (gap << 1);
			g.setColor(9392129);
			g.fillRect(230, currentY, 339, 2);

			currentY += gap << 1;
			g.drawImage(imgCard, 230, currentY, 17);
			BitmapFont.getInstance(-1).drawText(g, 1, GameScreen.getString(81), 254, currentY + imgCard.getHeight() - (imgCard.getHeight() - textHeight) / 2, 1);
			BitmapFont.getInstance(-1).drawText(g, 1, new StringBuffer().append("").append(scoreEarned).toString(), 569,
				currentY + imgCard.getHeight() - (imgCard.getHeight() - textHeight) / 2, 2);

			currentY += imgCard.getHeight() + gap;
			g.drawImage(imgProgress, 230, currentY, 17);
			BitmapFont.getInstance(-1).drawText(g, 1, GameScreen.getString(82), 254, currentY + (imgProgress.getHeight() - (imgProgress.getHeight() - textHeight) / 2), 1);
			BitmapFont.getInstance(-1).drawText(g, 1, new StringBuffer().append("").append(Settings.score).toString(), 569,
				currentY + (imgProgress.getHeight() - (imgProgress.getHeight() - textHeight) / 2), 2);

			// Ratings above 2 show the star for 4 or the medal for 3 with its caption.
			if (stars != 2) {
				g.drawImage(stars == 4 ? imgStar : imgMedallion, 400, 322, 3);
				BitmapFont.getInstance(-1).drawText(g, 0, new StringBuffer().append("").append(GameScreen.getString(stars == 4 ? 83 : 84)).toString(),
					400, 328, 0);
			}
			super.parent.paintParent(graphics);
			return;
		}
		if (upgradeOpen && super.parent == upgradePanel) {
			drawUpgradePanel(graphics);
			return;
		}
		super.paintParent(graphics);
	}

	/** Formats a number with "k" suffixes and one decimal, e.g. 1500 -> "1.5k". */
	public static String formatCount(int count) {
		String suffix = "";
		String fraction = "";

		// Each pass divides by 1000 and adds a k; the fraction keeps the last non-zero hundreds
		// digit seen. 1500 gives "1.5k", and 2500000 gives "2.5kk".
		while (count % 1000 != count) {
			int hundreds;
			if ((hundreds = count % 1000 / 100) != 0) {
				fraction = new StringBuffer().append(".").append(hundreds).toString();
			}
			count /= 1000;
			suffix = new StringBuffer().append(suffix).append("k").toString();
		}

		return new String(new StringBuffer().append("").append(count).append(fraction).append(suffix).toString());
	}

	private void drawUpgradePanel(Graphics g) {
		// Child 0 of the panel is its border, drawn before the rows.
		super.parent.childAt(0).paintChildren(g);

		int rowY = 10;

		Image priceIcon = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 2228224));
		int textHeight = BitmapFont.getInstance(0).getAscent(1);

		// Six passes, but rowY only advances on rows other than 3, so row 3 is drawn at the same
		// place as row 4 and five rows show, lined up with the five buttons.
		for (int i = -1; ++i < 6;) {
			g.setColor(7680016);
			g.fillRoundRect(150, rowY, 101, 89, 4, 4);
			g.setColor(5318656);
			g.drawRoundRect(150, rowY, 100, 88, 4, 4);
			g.setColor(9650959);
			g.fillRoundRect(254, rowY, 391, 89, 4, 4);
			g.setColor(5318656);
			g.drawRoundRect(254, rowY, 390, 88, 4, 4);

			if (i != 3) {
				enemyImage.setPosition(150 + (100 - enemyImage.width) / 2, rowY + (88 - enemyImage.height) / 2);
				// Unit images are enemy frames 25 and up, one per row index, with the price from
				// unitCosts beside them.
				enemyImage.setFrame(i + 25);
				enemyImage.paint(g);

				g.drawImage(priceIcon, 254 + priceIcon.getWidth() / 2, rowY + (88 - priceIcon.getHeight()) / 2, 0);

				BitmapFont a = BitmapFont.getInstance(0);
				String s = new StringBuffer().append("").append(CommandHandler.unitCosts[i]).toString();
				int x = 254 + (priceIcon.getWidth() << 1);
				int y = rowY + 88 - (88 - textHeight) / 2;
				BitmapFont.getInstance(0);
				a.drawText(g, 1, s, x, y, 1);

				rowY += 92;
			}
		}

		for (int i = -1; ++i < 5;) {
			upgradeButtons[i].paintChildren(g);
		}

		super.parent.paintParent(g);
	}

	/** Rebuilds the stack shown in the pickup slot from the collected enemies. */
	private void rebuildSpawnQueue() {
		// Icons per type are typeRates shifted by 11 and divided by spawnInterval, i.e. the type's
		// spent energy times 24 over the maximum energy: with a maximum of 48 and 10 spent, 20480
		// / 4096 gives 5 icons.
		spawnQueue.removeAllElements();
		for (int i = -1; ++i < typeRates.length;) {
			for (int j = typeRates[i] << 11; j >= spawnInterval; j -= spawnInterval) {
				spawnQueue.addElement(new Integer(i));
			}
		}

		// Any energy left stops the pickup warning flash.
		if (energy > 0) {
			pickupFlashTimer = 0;
			pickupFlashFrame = 0;
		}
		// Entry 6 is queued only when each of the first 21 enemy types has been collected and each
		// of the four tower types is alive.
		for (int total = -1; ++total < 21;) {
			if (enemyKillCounts[total] == 0) {
				return;
			}
		}
		for (int total = -1; ++total < 4;) {
			if (towerCounts[total] == 0) {
				return;
			}
		}
		LevelMenu.queueLevel(6);
	}

	private void drawSpawnQueue(Graphics graphics) {
		if (pickupSlot != null) {
			pickupSlot.paintChildren(graphics);
		}
		// Icons are stacked four high in columns from the bottom of the pickup slot, with six
		// columns centred across its icon, so the 24 cells of full energy fill it.
		int spawnX = pickupRect[0] + (pickupSlot.icon.width - coinStepX * 6) / 2;
		int yPos = pickupRect[1] + pickupRect[3] - 6 - coinStepY;
		int startY = yPos;
		for (int i = -1; ++i < spawnQueue.size();) {
			coinImage.setFrame(((Integer) spawnQueue.elementAt(i)).intValue());
			coinImage.setPosition(spawnX, startY);
			coinImage.paint(graphics);
			// The fourth icon of a column passes three steps above the start, so the next icon
			// opens a new column to the right.
			if ((startY -= coinStepY) < yPos - coinStepY * 3) {
				startY = yPos;
				spawnX += coinStepX;
			}
		}
	}

	/** Gives every idle projectile the nearest free enemy the player has energy for. */
	private void assignNearestEnemy() {
		for (int i = -1; ++i < projectiles.size();) {
			ChaserSprite p = (ChaserSprite) projectiles.elementAt(i);
			if ((p.target == null ? 0 : 1) == 0) {
				int idx = -1;
				int minDist = Integer.MAX_VALUE;
				int[] pos = p.getPosition();
				for (int j = -1; ++j < enemies.size();) {
					Sprite e = (Sprite) enemies.elementAt(j);
					int dist = (e.x - pos[0]) * (e.x - pos[0]) +
						(e.y - pos[1]) * (e.y - pos[1]);
					// Only enemies at rest that are not yet targeted and cost no more than the
					// energy left qualify; distances are squared to avoid a root.
					if (!e.active && e.state == 0 && dist < minDist && energy >= CommandHandler.enemyTable[e.viewType][1]) {
						minDist = dist;
						idx = j;
					}
				}
				if (idx != -1) {
					Sprite target = (Sprite) enemies.elementAt(idx);
					// Marking the enemy active keeps other projectiles from picking it in the same
					// pass.
					target.active = true;
					p.setTarget(target);
				}
			}
		}
	}

	/** Formats seconds as mm:ss. */
	private static String formatTime(long seconds) {
		// Whole seconds become mm:ss with leading zeros, e.g. 125 gives "02:05" and 600 gives
		// "10:00".
		String minutes = (seconds / 60L > 9L) ? new StringBuffer().append("").append(seconds / 60L).toString() : new StringBuffer().append("0").append(seconds / 60L).toString();
		String secs = (seconds % 60L > 9L) ? new StringBuffer().append("").append(seconds % 60L).toString() : new StringBuffer().append("0").append(seconds % 60L).toString();
		return new StringBuffer().append("").append(minutes).append(":").append(secs).toString();
	}

	/**
	 * Returns the new enemy's id, the value of nextEnemyId before the increment. On stage 0 an
	 * enemy of type 0 shows node 9 at its centre.
	 */
	public final int spawnEnemy(int type, int x, int y, int state) {
		Sprite enemy = new Sprite(nextEnemyId, type);
		enemy.listener = this;
		enemy.setBounds(new int[] {
			x, y, enemyImage.width, enemyImage.height
		});
		enemy.setView(new Animation(enemyImage, -1));
		enemy.setState(state);
		enemies.addElement(enemy);
		enemyIds.addElement(new Integer(enemy.id));
		if (stage == 0 && type == 0) {
			showNode(9, x + enemyImage.width / 2, y + enemyImage.height / 2, false);
		}
		return nextEnemyId++;
	}

	/**
	 * Removes a unit.
	 *
	 * @param kind 0 = enemy, 1 = tower (type 0-3) or projectile (type 5)
	 * @param type unit type
	 * @param id   unit id
	 */
	public final void removeUnit(int kind, int type, int id) {
		// Removes an enemy and tells each projectile to drop it as target, or removes a tower of
		// type 0 to 3 or a projectile of type 5; kind 2 does nothing. Unknown ids are ignored.
		int index;
		switch (kind) {
			case 0:
				if ((index = enemyIds.indexOf(new Integer(id))) != -1) {
					enemies.removeElementAt(index);
					enemyIds.removeElementAt(index);
				}
				for (int i = -1; ++i < projectiles.size();) {
					((ChaserSprite) projectiles.elementAt(i)).onTargetGone(id);
				}
				return;
			case 1:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
						if ((index = towerIds.indexOf(new Integer(id))) != -1) {
							towers.removeElementAt(index);
							towerIds.removeElementAt(index);
							// A removed tower lowers its type count and its goal counter, unless
							// addCounter finds that goal already met.
							towerCounts[type]--;
							addCounter(Tower.levels[type][Tower.SOUND_INDEX], -1);
						}
						return;
					case 5:
						if ((index = projectileIds.indexOf(new Integer(id))) != -1) {
							projectiles.removeElementAt(index);
							projectileIds.removeElementAt(index);
						}
						break;
					default:
						break;
				}
				return;
			case 2:
				return;
			default:
				break;
		}
	}

	/** Gives a tower the marker nearest to it as target. */
	public final void markTarget(int towerId) {
		// Picks the marker whose tile position is closest to the tower by squared distance;
		// without markers the tower keeps its target.
		int[] towerPos = ((Actor) towers.elementAt(towerIds.indexOf(new Integer(towerId)))).getPosition();

		int idx = -1;
		int minDist = Integer.MAX_VALUE;
		for (int i = -1; ++i < markers.size();) {
			Icon marker = (Icon) markers.elementAt(i);
			int dist = (marker.tileX - towerPos[0]) * (marker.tileX - towerPos[0]) +
				(marker.tileY - towerPos[1]) * (marker.tileY - towerPos[1]);
			if (dist < minDist) {
				minDist = dist;
				idx = i;
			}
		}

		if (idx != -1) {
			((Tower) towers.elementAt(towerIds.indexOf(new Integer(towerId)))).setTarget((Icon) markers.elementAt(idx));
		}
	}

	/**
	 * Drops the marker and tells each tower that this target is gone.
	 */
	private void removeMarker(int markerId) {
		int idx;
		if ((idx = markerIds.indexOf(new Integer(markerId))) != -1) {
			markers.removeElementAt(idx);
			markerIds.removeElementAt(idx);
		}
		for (int count = -1; ++count < towers.size();) {
			((Tower) towers.elementAt(count)).onTargetRemoved(markerId);
		}
	}

	/** Sends an enemy to the pickup slot if there is enough energy for it. */
	public final void onTap(int id) {
		// Enemies cost the energy in column 1 of their enemyTable row; without enough energy the
		// pickup slot flashes for 4 seconds and node 22 appears.
		playerAttacked = true;
		int index;
		if ((index = enemyIds.indexOf(new Integer(id))) != -1) {
			Sprite enemy = (Sprite) enemies.elementAt(index);
			int cost;
			if ((cost = CommandHandler.enemyTable[enemy.viewType][1]) <= energy) {
				energy -= cost;
				// Taps on falling enemies build a streak; the eighth in a row queues entry 14.
				if (enemy.isFalling()) {
					consecutiveHits++;
					if (consecutiveHits > 7) {
						LevelMenu.queueLevel(14);
					}
				}
				enemy.setState(1);
				int[] pos = enemy.getCenter();
				int dx = Math.abs(pickupX - pos[0]);
				int dy = Math.abs(pickupY - pos[1]);
				int distance = MathUtil.sqrt(dx * dx + dy * dy);
				// The enemy flies to the pickup centre along the unit vector scaled by 2048;
				// collectEnemy runs when it arrives.
				enemy.moveTo(
					new int[] {
					pickupX, pickupY, 1, 1
				},
					-1, (pickupX - pos[0] << 11) / distance, (pickupY - pos[1] << 11) / distance, 0
				);
				for (int i = -1; ++i < projectiles.size();) {
					((ChaserSprite) projectiles.elementAt(i)).onTargetGone(enemy.id);
				}
				// The enemy is no longer a target, so projectiles chasing it are freed and
				// reassigned at once.
				assignNearestEnemy();
				return;
			}
			pickupFlashTimer = 8192;
			pickupFlashFrame = 0;
			Settings.alertPending = true;
			showNode(22, -1, -1, false);
		}
	}

	/** Pays the cost if the player has enough coins; otherwise flashes the coin counter. */
	public static boolean spendCoins(int cost) {
		// A failed payment changes nothing but starts a 4-second coin warning.
		if (coins >= cost) {
			coins -= cost;
			counters[0] = coins;
			return true;
		}
		coinFlashFrame = 0;
		coinFlashTimer = 8192;
		Settings.alertPending = true;
		return false;
	}

	/**
	 * Called when an enemy arrives: with slot -1 it is stored in the pickup slot,
	 * otherwise it joins the given slot.
	 */
	public final void collectEnemy(int enemyId, int slot) {
		int index;
		if ((index = enemyIds.indexOf(new Integer(enemyId))) != -1) {
			// Slot -1 means the pickup slot: the enemy moves to the collected list, adds its cost
			// to typeRates and bumps its enemyTable counter; entry 8 is queued once more than 300
			// have been collected overall.
			if (slot == -1) {
				Sprite e = (Sprite) enemies.elementAt(index);
				byte type = e.viewType;
				enemyKillCounts[type]++;
				typeRates[type] += CommandHandler.enemyTable[type][1];
				e.setState(2);
				deadEnemies.addElement(e);
				deadEnemyIds.addElement(new Integer(e.id));
				enemies.removeElementAt(index);
				enemyIds.removeElementAt(index);
				rebuildSpawnQueue();
				if (CommandHandler.enemyTable[type][4] != -1) {
					counters[CommandHandler.enemyTable[type][4]]++;
				}
				if (++Settings.collectedTotal > 300) {
					LevelMenu.queueLevel(8);
				}
				return;
			}
			// Otherwise the soldier slot takes the unit and the enemy is dropped without being
			// kept.
			slots[slot].receiveUnit();
			enemies.removeElementAt(index);
			enemyIds.removeElementAt(index);
		}
	}

	/**
	 * Called when a slot finished an upgrade. Components 0 to 5 re-skin the soldier at the given
	 * index; 6 to 9 copy the new level of the gain, pickup, base or speed slot and pay the cost
	 * from the previous level's table row.
	 */
	public final void start(int index, int component, int level) {
		switch (component) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				slots[index].setEnabled(false);
				if (level > 0) {
					slots[index].reset();
					slots[index].setBounds(new int[] {
						-1, -1, slotBackdrop.width, slotBackdrop.height
					});
					slots[index].setSlotIndex(component);
					slots[index].setImages(new Animation(slotBackdrop, -1), new Animation(enemyImage, -1));
					// Columns above 2 use transform 2, as in startLevel.
					slots[index].icon.transform = component > 2 ? 2 : 0;
				}
				else {
					slots[index].setBounds(new int[] {
						-1, -1, bulletImage.width, bulletImage.height
					});
					slots[index].setSlotIndex(component);
					slots[index].setImages(new Animation(bulletImage, -1), new Animation(enemyImage, -1));
				}
				slots[index].setEnabled(true);
				return;
			case 6:
				gainLevel = gainSlot.level;
				addCoins(-CommandHandler.upgradeTable[0][gainSlot.level - 2][0]);
				return;
			case 7: {
				// Keep the energy already used when the maximum grows
				pickupLevel = pickupSlot.level;
				// The energy already spent is kept: a maximum going from 40 to 60 with 15 left
				// means 25 used, so 35 remain.
				int used = CommandHandler.upgradeTable[3][pickupSlot.level - 2][1] - energy;
				energy = CommandHandler.upgradeTable[3][pickupSlot.level - 1][1] - used;
				// The icon size follows the new maximum and the stack is rebuilt to match.
				spawnInterval = (CommandHandler.upgradeTable[3][pickupSlot.level - 1][1] << 11) / spawnDivisor;
				rebuildSpawnQueue();
				addCoins(-CommandHandler.upgradeTable[3][pickupSlot.level - 2][0]);
				pickupFlashTimer = 0;
				pickupFlashFrame = 0;
				return;
			}
			case 8:
				// The base icon frame follows the level, and the shield charge is refilled.
				baseLevel = baseSlot.level;
				baseSlot.icon.setFrame(45 + baseLevel - 1);
				baseSlot.setButton(new MenuItem(buttonTemplate, -1, -1, (byte) 0));
				baseSlot.setSlotIndex(8);
				addCoins(-CommandHandler.upgradeTable[2][baseSlot.level - 2][0]);
				shieldPercent = 100;
				baseFlashTimer = 0;
				baseFlashFrame = 0;
				return;
			case 9:
				speedLevel = speedSlot.level;
				addCoins(-CommandHandler.upgradeTable[1][speedSlot.level - 2][0]);
				break;
			default:
				break;
		}
	}

	/** Turns a mobile into an enemy at (x, y) and sends it to the pickup slot. */
	public final boolean placeMobile(int mobileId, int x, int y, int type) {
		// Fails without energy for the mobile's enemy type; a mobile id not in the list still
		// spawns the enemy.
		int idx;
		if ((idx = mobileIds.indexOf(new Integer(mobileId))) != -1) {
			Actor msp = (MovingSprite) mobiles.elementAt(idx);
			if (CommandHandler.enemyTable[CommandHandler.mobileEnemyType[msp.type]][1] > energy) {
				pickupFlashFrame = 0;
				pickupFlashTimer = 8192;
				Settings.alertPending = true;
				return false;
			}
			mobiles.removeElementAt(idx);
			mobileIds.removeElementAt(idx);
		}
		// The spawned enemy is tapped at once, which spends its energy and sends it to the pickup.
		onTap(spawnEnemy(type, x, y, 0));
		return true;
	}

	/**
	 * Tells every mobile tower that the mobile with this id is gone.
	 */
	public final void notifyMobileTowers(int id) {
		for (int idx = -1; ++idx < mobileTowers.size();) {
			((Mobile) mobileTowers.elementAt(idx)).onTargetGone(id);
		}
	}

	/** Loads the slot backdrop animation on first use. */
	public static void ensureCoinTemplate() {
		// Loads the looping slot backdrop from archive 5 once; later calls reuse it.
		if (slotBackdrop == null) {
			ImageRegistry.openArchive(CommandHandler.archiveNames[5]);
			try {
				(slotBackdrop = new Animation(-1, true)).setFrames(83886080, ImageRegistry.decode(ImageRegistry.read(65536)));
				slotBackdrop.looping = true;
			}
			catch (Exception exc) {}
			slotBackdrop.frameDelay = 0L;
		}
	}

	/** Counts collected enemies of one type. */
	private int countDeadOfType(int type) {
		// Counts collected enemies whose view type matches.
		int count = 0;
		for (int idx = -1; ++idx < deadEnemies.size();) {
			if (((Sprite) deadEnemies.elementAt(idx)).viewType == type) {
				count++;
			}
		}
		return count;
	}

	/** Takes a collected enemy of the given type out of the pickup slot and refunds its energy. */
	private Sprite reviveDeadEnemy(int type) {
		// Takes the first collected enemy of the type out of both lists and returns its energy;
		// callers check the count first.
		Sprite dead = null;
		for (int idx = -1; ++idx < deadEnemies.size();) {
			dead = (Sprite) deadEnemies.elementAt(idx);
			if (dead.viewType == type) {
				int idIndex = deadEnemyIds.indexOf(new Integer(dead.id));
				deadEnemyIds.removeElementAt(idIndex);
				deadEnemies.removeElementAt(idx);
				enemyKillCounts[dead.viewType]--;
				typeRates[dead.viewType] -= CommandHandler.enemyTable[dead.viewType][1];
				energy += CommandHandler.enemyTable[dead.viewType][1];
				break;
			}
		}
		return dead;
	}

	/**
	 * Sends up to count collected enemies of the given type (and as many of
	 * secondType, unless -1) from the pickup slot to a slot.
	 */
	public final void startAnimation(int slot, int type, int secondType, int count) {
		// The count is capped by the collected enemies of each requested type.
		int safeCount = Math.min(count, countDeadOfType(type));
		if (secondType != -1) {
			safeCount = Math.min(safeCount, countDeadOfType(secondType));
		}
		if (safeCount > 0) {
			// The target slot learns how many units to expect before they are sent.
			slots[slot].sendUnits(safeCount);
			int[] slotPos = slots[slot].getPosition();
			int speed = 204;
			for (int idx = -1; ++idx < safeCount;) {
				Sprite deadEnemy = reviveDeadEnemy(type);
				deadEnemy.setState(3);
				// Enemies start from the left edge of the pickup slot for targets on the left half
				// of the screen, otherwise from the right edge.
				int side = slotPos[0] < 400 ? 1 : 0;
				deadEnemy.setPosition(sideLimits[(side != 0) ? 0 : 1], sideLimits[2]);
				int[] enemyPos = deadEnemy.getCenter();
				int dx = Math.abs(slotPos[0] - enemyPos[0]);
				int dy = Math.abs(slotPos[1] - enemyPos[1]);
				int distance = MathUtil.sqrt(dx * dx + dy * dy);
				deadEnemy.moveTo(
					new int[] {
					slotPos[0], slotPos[1], 1, 1
				},
					slot, (slotPos[0] - enemyPos[0] << 11) / distance, (slotPos[1] - enemyPos[1] << 11) / distance, speed
				);
				enemies.addElement(deadEnemy);
				enemyIds.addElement(new Integer(deadEnemy.id));

				if (secondType != -1) {
					Sprite second = reviveDeadEnemy(secondType);
					second.setState(3);
					second.setPosition(sideLimits[(side != 0) ? 0 : 1], sideLimits[2]);
					int[] secondPos = second.getCenter();
					int secondDx = Math.abs(slotPos[0] - secondPos[0]);
					int secondDy = Math.abs(slotPos[1] - secondPos[1]);
					int secondDistance = MathUtil.sqrt(secondDx * secondDx + secondDy * secondDy);
					second.moveTo(
						new int[] {
						slotPos[0], slotPos[1], 1, 1
					},
						slot, (slotPos[0] - secondPos[0] << 11) / secondDistance, (slotPos[1] - secondPos[1] << 11) / secondDistance, speed
					);
					enemies.addElement(second);
					enemyIds.addElement(new Integer(second.id));
				}
				// Each later unit flies twice as fast as the one before: 204, 408, 816 and so on.
				speed += speed;
			}

			// The sent enemies no longer count toward the stack, so it is rebuilt.
			rebuildSpawnQueue();
		}
	}

	/** Creates a tower (types 0-3), a mobile tower (4) or a projectile (5); -1 coordinates pick a random spot. */
	private void createUnit(int type, int x, int y, boolean restored) {
		// Unit images are loaded once per type from archive 4; a failed load leaves an empty
		// animation.
		if (towerImages[type] == null) {
			try {
				ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
				towerImages[type] = new Animation(-1, true);
				towerImages[type].setFrames(67108864 + CommandHandler.unitTable[type][0], ImageRegistry.decode(ImageRegistry.read(CommandHandler.unitTable[type][1])));
				towerImages[type].frameDelay = 170;
			}
			catch (Exception e) {}
		}

		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3: {
				Tower tower = new Tower(nextTowerId, type, restored);
				tower.setBaseImage(baseImageRef);
				tower.setAnimation(new Animation(towerImages[type], -1));
				// With -1 coordinates the unit is placed at random inside spawnArea; otherwise the
				// given point becomes its centre.
				tower.setBounds(new int[] {
					(x == -1) ? (spawnArea[0] + MathUtil.random() % (spawnArea[2] - spawnArea[0] - towerImages[type].width / 2)) : (x - towerImages[type].width / 2),
					(y == -1) ? (spawnArea[1] + MathUtil.random() % (spawnArea[3] - spawnArea[1] - towerImages[type].height)) : (y - towerImages[type].height / 2),
					towerImages[type].width, towerImages[type].height
				});
				tower.setListener(this);
				// Units move inside the fixed-point playfield rectangle.
				tower.setArea(spawnAreaFixed);
				tower.setImageRef(towerImageRef);
				towers.addElement(tower);
				towerIds.addElement(new Integer(nextTowerId++));
				towerCounts[type]++;
				return;
			}
			// Mobile towers get consecutive ids but are not listed by id.
			case 4: {
				Mobile mobTower = new Mobile(nextMobileTowerId);
				mobTower.setBaseImage(baseImageRef);
				mobTower.setAnimation(new Animation(towerImages[type], -1));
				mobTower.setBounds(new int[] {
					(x == -1) ? (spawnArea[0] + MathUtil.random() % (spawnArea[2] - spawnArea[0] - towerImages[type].width / 2)) : (x - towerImages[type].width / 2),
					(y == -1) ? (spawnArea[1] + MathUtil.random() % (spawnArea[3] - spawnArea[1] - towerImages[type].height)) : (y - towerImages[type].height / 2),
					towerImages[type].width, towerImages[type].height
				});
				mobTower.setListener(this);
				mobTower.setArea(spawnAreaFixed);
				mobileTowers.addElement(mobTower);
				nextMobileTowerId++;
				break;
			}
			case 5: {
				ChaserSprite projectile = new ChaserSprite(nextProjectileId);
				projectile.setBaseImage(baseImageRef);
				projectile.setAnimation(new Animation(towerImages[type], -1));
				projectile.setBounds(new int[] {
					(x == -1) ? (spawnArea[0] + MathUtil.random() % (spawnArea[2] - spawnArea[0] - towerImages[type].width / 2)) : (x - towerImages[type].width / 2),
					(y == -1) ? (spawnArea[1] + MathUtil.random() % (spawnArea[3] - spawnArea[1] - towerImages[type].height)) : (y - towerImages[type].height / 2),
					towerImages[type].width, towerImages[type].height
				});
				projectile.setListener(this);
				projectile.setArea(spawnAreaFixed);
				projectiles.addElement(projectile);
				projectileIds.addElement(new Integer(nextProjectileId++));
				return;
			}
			default:
				break;
		}
	}

	private void createMobile(int type, boolean grounded, int x, int y) {
		MovingSprite mSprite = new MovingSprite(nextMobileId, type);
		// Makes sure the level's cage images are loaded before the cage is copied below.
		if (mobileImages[(byte) levelWords[16] - 1] == null) {
			mobileImageIndex = (byte) levelWords[16];
			mobileImages[mobileImageIndex - 1] = new Animation(-1, false);
			try {
				mobileImages[mobileImageIndex - 1].setFrames(67108864 + CommandHandler.mobileImageRefs[mobileImageIndex - 1][0], ImageRegistry.decode(ImageRegistry.read(CommandHandler.mobileImageRefs[mobileImageIndex - 1][1])));
			}
			catch (Exception e) {}
		}
		if (towerImages[type] == null) {
			try {
				ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
				towerImages[type] = new Animation(-1, true);
				towerImages[type].setFrames(67108864 + CommandHandler.unitTable[type][0], ImageRegistry.decode(ImageRegistry.read(CommandHandler.unitTable[type][1])));
				towerImages[type].frameDelay = 170;
			}
			catch (Exception e) {}
		}
		mSprite.setBaseImage(baseImageRef);
		mSprite.setAnimation(new Animation(towerImages[type], -1));
		// Random mobiles appear across the width and within the top fifth of the playfield: (370 -
		// 176) / 5 = 38 px.
		mSprite.setBounds(new int[] {
			(x == -1) ? (spawnArea[0] + towerImages[type].width / 2 + MathUtil.random() % (spawnArea[2] - spawnArea[0] - towerImages[type].width)) :
				(x - towerImages[type].width / 2),
			(y == -1) ? (spawnArea[1] + MathUtil.random() % ((spawnArea[3] - spawnArea[1]) / 5) - towerImages[type].height / 2) :
				(y - towerImages[type].height / 2),
			towerImages[type].width, towerImages[type].height
		});
		mSprite.setCage(new Animation(mobileImages[mobileImageIndex - 1], -1), mobileImageIndex - 1);
		mSprite.setGrounded(grounded);
		mSprite.setListener(this);
		mSprite.setArea(spawnAreaFixed);
		mobiles.addElement(mSprite);
		mobileIds.addElement(new Integer(nextMobileId++));
	}

	/** Creates a marker at (x, y); a repeated spot or random = true picks a random spot instead. */
	private void createMarker(int x, int y, boolean random) {
		// Markers get consecutive ids and call back into this class through their listener.
		Icon m = new Icon(nextMarkerId);
		m.listener = this;
		if (impactAnim == null) {
			ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
			impactAnim = new Animation(-1, false);
			try {
				impactAnim.setFrames(70647808, ImageRegistry.decode(ImageRegistry.read(3604480)));
			}
			catch (Exception e) {}
			impactAnim.frameDelay = 20;
		}
		// A marker requested at the same point as the last one is placed at random.
		if (!random) {
			if (!spawnRecorded) {
				spawnRecorded = true;
				lastSpawnX = x;
				lastSpawnY = y;
			}
			else if (lastSpawnX == x && lastSpawnY == y) {
				random = true;
			}
			else {
				lastSpawnX = x;
				lastSpawnY = y;
			}
		}
		if (random) {
			// Random markers stay 8 px inside each edge of the playfield.
			x = spawnArea[0] + 8 + MathUtil.random() % (spawnArea[2] - spawnArea[0] - 16);
			y = spawnArea[1] + 8 + MathUtil.random() % (spawnArea[3] - spawnArea[1] - 16);
		}
		m.setBounds(new int[] {
			x - impactAnim.width / 2, y - impactAnim.height / 2, impactAnim.width, impactAnim.height
		});
		m.sprite = new Animation(impactAnim, -1);
		// The animation copy sits at the marker's tile position.
		m.sprite.setPosition(m.tileX, m.tileY);
		m.frameCount = m.sprite.frameCount;
		markers.addElement(m);
		markerIds.addElement(new Integer(nextMarkerId++));
	}

	/**
	 * Keys go to the attached panel when one is set; otherwise they are not consumed.
	 */
	public final boolean keyPressed(int key) {
		boolean consumed = false;
		if (super.parent != null) {
			consumed = super.parent.keyPressed(key);
		}
		return consumed;
	}

	public final boolean fireKey(int key) {
		// Gameplay keys work only while the level is unfinished, input is allowed and no info node
		// is shown; the attached panel gets first try.
		if (!levelRunning && acceptInput && !transitioning) {
			boolean mark = false;
			if (super.parent != null) {
				mark = super.parent.fireKey(key);
			}

			// Key 1 closes the upgrade panel when it is open.
			if (!mark && upgradeOpen && key == 1) {
				handleCommand(id, 33);
				return true;
			}
			// Key 1 with nothing attached and nothing frozen sends command 0 to the outer
			// listener.
			if (!mark && super.parent == null &&
				!dialogActive &&
				key == 1) {
				inputListener.handleCommand(id, 0);
				return true;
			}
			// Key 1 on the pause overlay resumes the game and restarts playback through
			// ScreenManager when a device exists.
			if (!mark && super.parent != null &&
				super.parent.parent == null &&
				dialogActive &&
				!levelRunning &&
				key == 1) {
				setPaused(false);
				setDialogActive(false);
				if (ScreenManager.device != null) {
					ScreenManager.stop();
					ScreenManager.play(0, true);
				}
			}
			// Key 7 opens the upgrade panel, key 9 sends the pickup slot's id like a tap on it,
			// and key 6 works the shield like a tap on the base slot.
			if (!mark && super.parent == null &&
				key == 7) {
				setParent(upgradePanel);
				upgradeOpen = true;
				setDialogActive(true);
			}
			if (!mark && super.parent == null &&
				key == 9) {
				inputListener.handleCommand(id, pickupSlot.id);
			}
			if (!mark && super.parent == null &&
				key == 6 && baseSlot != null &&
				!shieldActive) {
				if (baseSlot.level < 4) {
					if (shieldPercent <= 0 && !shieldActive && spendCoins(CommandHandler.upgradeTable[2][baseSlot.level - 1][2])) {
						shieldActive = true;
						shieldTimer = 6144;
						baseFlashTimer = 0;
						baseFlashFrame = 0;
					}
				}
				else {
					shieldActive = !shieldActive;
				}
			}
			// Key 6 also acts as a tap at the pending position
			if (!mark && super.parent == null && key == 6) {
				// After the shield handling, key 6 also taps the pending point, the screen centre.
				pointerReleased(pendingX, pendingY);
			}
			return mark;
		}
		// With the main menu shown, key 1 closes it or goes to the menu's own parent.
		if (mainMenuShown && key == 1) {
			if (mainMenu.parent == null) {
				handleCommand(id, 16);
				return true;
			}
			return mainMenu.parent.fireKey(key);
		}
		return super.fireKey(key);
	}

	public final boolean pointerPressed(int x, int y) {
		if (!levelRunning && acceptInput && !paused && !transitioning && super.parent == null) {
			// The first soldier slot that accepts the press stops the scan; the other slots, HUD
			// buttons and the close button are all offered it.
			for (int index = -1; ++index < slots.length &&
				(slots[index] == null || !slots[index].pointerPressed(x, y));) {
			}
			if (pickupSlot != null) {
				pickupSlot.pointerPressed(x, y);
			}
			if (speedSlot != null && !speedActive) {
				speedSlot.pointerPressed(x, y);
			}
			if (gainSlot != null && !gainActive) {
				gainSlot.pointerPressed(x, y);
			}
			if (baseSlot != null) {
				baseSlot.pointerPressed(x, y);
			}
			if (hudButtons != null) {
				for (int button = -1; ++button < hudButtons.length &&
					!hudButtons[button].pointerPressed(x, y);) {
				}
			}
			closeButton.pointerPressed(x, y);
			return super.pointerPressed(x, y);
		}
		return super.pointerPressed(x, y);
	}

	public final boolean pointerReleased(int x, int y) {
		// Gameplay taps need an unfinished level, allowed input, no pause and no info node.
		if (!levelRunning && acceptInput && !paused && !transitioning) {
			if (upgradeOpen && super.parent != null) {
				if (super.parent.parent == null) {
					// With the upgrade panel open, a tap on this container's first child closes
					// the panel.
					if (((MenuItem) childAt(0)).pointerPressed(x, y)) {
						handleCommand(id, 33);
						return true;
					}
					return super.pointerReleased(x, y);
				}
			}
			// Outside dialogs a tap on the first child sends command 0 to the outer listener.
			if (((MenuItem) childAt(0)).pointerPressed(x, y) && !dialogActive) {
				inputListener.handleCommand(id, 0);
				return true;
			}
			if (!levelRunning && acceptInput && !paused && !transitioning && super.parent == null) {
				pressHandled = false;
				// Every enemy under the tap is offered it, and any hit marks the tap as handled.
				for (int k = -1; ++k < enemies.size();) {
					Sprite enemy = (Sprite) enemies.elementAt(k);
					if (enemy.pointerPressed(x, y)) {
						pressHandled = true;
					}
				}

				boolean removed = false;
				int ii = -1;
				do {
					ii++;
					if (ii >= mobiles.size()) {
						break;
					}
					MovingSprite s = (MovingSprite) mobiles.elementAt(ii);
					// Mobiles are hit through a 33 by 19 box; the scan stops at the first mobile
					// that reports removal on release at its own centre.
					if (s.intersects(x, y, 33, 19)) {
						int[] pos = s.getCenter();
						removed = s.pointerReleased(pos[0], pos[1]);
						pressHandled = true;
					}
				} while (!removed);
				// Soldier slots get the tap only when no enemy or mobile took it.
				if (!pressHandled) {
					for (int i = -1; ++i < slots.length;) {
						if (slots[i] != null && slots[i].pointerReleased(x, y)) {
							return true;
						}
					}
				}
				// A tap in the playfield drops a marker, using up shield charge
				if (!pressHandled && !shieldActive &&
					spawnAreaPadded[0] < x &&
					spawnAreaPadded[1] < y &&
					spawnAreaPadded[2] > x &&
					spawnAreaPadded[3] > y) {
					// A marker goes at the tap when it would stay 8 px inside the playfield;
					// otherwise, with charge left, a random spot is used.
					if (spawnArea[0] + 8 < x - impactAnim.width / 3 &&
						spawnArea[1] + 8 < y - impactAnim.height / 3 &&
						spawnArea[2] - 8 > x + impactAnim.width / 3 &&
						spawnArea[3] - 8 > y + impactAnim.height / 3) {
						// Below level 4 a marker costs shield charge from column 1 of the base
						// row, floored at 0; at level 4 it costs coins instead. Without charge the
						// base flashes for 4 seconds and node 10 appears.
						if (shieldPercent > 0) {
							if (baseSlot.level < 4 ||
								baseSlot.level == 4 && spendCoins(CommandHandler.upgradeTable[2][baseSlot.level - 1][2])) {
								createMarker(x, y, false);
								if (baseSlot.level < 4) {
									shieldPercent -= CommandHandler.upgradeTable[2][baseSlot.level - 1][1];
									if (shieldPercent < 0) {
										shieldPercent = 0;
									}
								}
							}
						}
						else {
							baseFlashTimer = 8192;
							baseFlashFrame = 0;
							Settings.alertPending = true;
							showNode(10, -1, -1, false);
						}
					}
					else if (shieldPercent > 0) {
						if (baseSlot.level < 4 ||
							baseSlot.level == 4 && spendCoins(CommandHandler.upgradeTable[2][baseSlot.level - 1][2])) {
							createMarker(-1, -1, true);
							if (baseSlot.level < 4) {
								shieldPercent -= CommandHandler.upgradeTable[2][baseSlot.level - 1][1];
								if (shieldPercent < 0) {
									shieldPercent = 0;
								}
							}
						}
					}
					else {
						baseFlashTimer = 8192;
						baseFlashFrame = 0;
						Settings.alertPending = true;
						showNode(10, -1, -1, false);
					}
				}
				// Tapping the base below level 4 buys a recharge only once the charge is used up;
				// at level 4 it toggles the automatic markers.
				if (baseSlot != null && baseSlot.pointerReleased(x, y)) {
					if (baseSlot.level < 4) {
						if (shieldPercent <= 0 && !shieldActive &&
							spendCoins(CommandHandler.upgradeTable[2][baseSlot.level - 1][2])) {
							shieldActive = true;
							shieldTimer = 6144;
							baseFlashTimer = 0;
							baseFlashFrame = 0;
						}
					}
					else {
						shieldActive = !shieldActive;
					}
				}
				// Pickup, speed and gain slot taps go to the outer listener as commands carrying
				// the slot id.
				if (pickupSlot != null && pickupSlot.pointerReleased(x, y)) {
					inputListener.handleCommand(id, pickupSlot.id);
					return true;
				}
				if (speedSlot != null && !speedActive && speedSlot.pointerReleased(x, y)) {
					inputListener.handleCommand(id, speedSlot.id);
					return true;
				}
				if (gainSlot != null && !gainActive && gainSlot.pointerReleased(x, y)) {
					inputListener.handleCommand(id, gainSlot.id);
					return true;
				}
				if (hudButtons != null) {
					for (int i = -1; ++i < hudButtons.length;) {
						// A HUD button buys its unit only when spendCoins succeeds.
						if (hudButtons[i].pointerReleased(x, y) && spendCoins(CommandHandler.unitCosts[hudButtons[i].id])) {
							createUnit(hudButtons[i].id, -1, -1, false);
						}
					}
				}
				// The close button opens the main menu through its own activate; with
				// GameScreen.debugEnabled it instead sets each goal counter to its target.
				if (closeButton != null && closeButton.pointerReleased(x, y)) {
					// In debug builds the button completes all goals
					if (GameScreen.debugEnabled) {
						for (int i = -1; ++i < waveSlots.length;) {
							if (waveSlots[i][0] != -1) {
								counters[waveSlots[i][0]] = waveSlots[i][1];
							}
						}
						return super.pointerReleased(x, y);
					}
					closeButton.activate();
				}
				return super.pointerReleased(x, y);
			}
			return super.pointerReleased(x, y);
		}
		// On the main menu a tap on this container's first child closes it and allows input again.
		if (super.parent == mainMenu) {
			if (super.parent.parent == null && mainMenuShown) {
				if (((MenuItem) childAt(0)).pointerPressed(x, y)) {
					setDialogActive(false);
					mainMenuShown = false;
					detachParent();
					acceptInput = true;
					return true;
				}
				return super.pointerReleased(x, y);
			}
		}
		if (super.parent != null) {
			// On the pause overlay a tap on the first child resumes the game and restarts
			// playback.
			if (super.parent.parent == null && dialogActive && paused && !levelRunning && ((MenuItem) childAt(0)).pointerPressed(x, y)) {
				setPaused(false);
				setDialogActive(false);
				if (ScreenManager.device != null) {
					ScreenManager.stop();
					ScreenManager.play(0, true);
				}
				return true;
			}
		}
		return super.pointerReleased(x, y);
	}

	public final boolean pointerDragged(int x, int y) {
		// Drags are always consumed and do nothing.
		return true;
	}

	public final void setBackdrop(BackgroundLayer bg) {
		background = bg;
	}

	public final void applyOffset() {
		super.applyOffset();
		upgradeOpen = false;
		// The shield effect is placed at columns 6 and 7 of the base slot layout, and any running
		// particle burst is dropped.
		shieldEffect.setPosition(CommandHandler.slotLayout[8][6], CommandHandler.slotLayout[8][7]);
		particlesActive = false;
		particles.removeAllElements();
	}

	public final void removeOffset() {
		super.removeOffset();
		// Leaving the screen also detaches any attached panel.
		detachParent();
	}

	/** Freezes or resumes the game; on resume the frame clock restarts. */
	public final void setDialogActive(boolean value) {
		// Restarting the clock on resume keeps the time spent frozen from arriving as one large
		// frame delta in update.
		if (!value && dialogActive) {
			lastTick = System.currentTimeMillis();
		}
		dialogActive = value;
	}

	public final void setInputLocked(boolean value) { setDialogActive(value); }

	/** Takes counts[type] collected enemies of each type out of the pickup slot. */
	public final void setItems(int[] counts) {
		// Takes the given number of collected enemies of each type back out of the pickup slot,
		// refunding their energy, then rebuilds the stack.
		for (int type = -1; ++type < counts.length;) {
			for (int i = -1; ++i < counts[type];) {
				reviveDeadEnemy(type);
			}
		}
		rebuildSpawnQueue();
	}

	/** Removes counts[type] towers of each type. */
	public final void removeTowers(int[] counts) {
		// Scans from the front for towers of each type; counts[i] must not exceed the live towers
		// of type i, since the scan has no end check.
		for (int i = -1; ++i < counts.length;) {
			int total = counts[i];
			for (int index = 0; total > 0;) {
				if (((Tower) towers.elementAt(index)).type == i) {
					towers.removeElementAt(index);
					towerIds.removeElementAt(index);
					towerCounts[i]--;
					addCounter(Tower.levels[i][Tower.SOUND_INDEX], -1);
					total--;
					continue;
				}
				index++;
			}
		}
	}

	/** Pays for and stores the units spawned when the speed timer runs out. */
	public final void applyPurchase(int[] spawnCounts, int cost) {
		// Pays at once; the first five spawn counts are stored and appear when the speed timer
		// ends.
		addCoins(-cost);
		for (int i = -1; ++i < 5;) {
			pendingSpawns[i] = spawnCounts[i];
		}
	}

	/** Spawns the pending units at random spots in the playfield. */
	private void spawnPendingUnits() {
		for (int i = -1; ++i < pendingSpawns.length;) {
			for (int j = pendingSpawns[i]; j > 0; j--) {
				// Spawned units use view type index plus 16 and state 5, which saveState writes as
				// 0.
				Sprite e = new Sprite(nextEnemyId, i + 16);
				e.listener = this;
				e.setBounds(new int[] {
					spawnArea[0] + MathUtil.random() % (spawnArea[2] - spawnArea[0] - enemyImage.width),
					spawnArea[1] + MathUtil.random() % (spawnArea[3] - spawnArea[1] - enemyImage.height),
					enemyImage.width, enemyImage.height
				});
				e.setView(new Animation(enemyImage, -1));
				e.setState(5);
				e.imageId = spawnFlag;
				e.altImageId = baseImageRef;
				enemies.addElement(e);
				enemyIds.addElement(new Integer(e.id));
				nextEnemyId++;
			}
		}
	}

	/** Rethrows a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked, so any throwable passes through; callers write
		// "throw rethrow(t)" because the method never returns.
		throw (T) thrown;
	}
}
