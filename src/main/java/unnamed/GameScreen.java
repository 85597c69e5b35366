/*
 * Runs the game's top-level flow as a state machine: update does the work of the current state
 * once per call, and handleCommand reacts to commands from dialogs and screens, keyed by the
 * container's id and the command number. A switch is made by assigning pending, calling
 * applyPending and setting state, so the next update drives the new screen. Loading is spread over
 * many update calls through the counters stepIndex, loadStep and introStep, with
 * LoadingScreen.advance called on each and totalSteps set before the state starts. buildScreen
 * fills each screen, chosen by its id, with images from ImageRegistry, and getString serves the
 * static locale table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Containers created with this as their handler send their commands here; the group numbers in
 * handleCommand match the ids they are made with, such as 24 for the exit dialog, 25 for the reset
 * dialog, 26 for the in-game quit dialog and 27 for the saved-game prompt.
 */
final class GameScreen extends ScreenManager2 implements CommandHandler
{
	/**
	 * Static flag returned by canLeave; it becomes true only when onExit has run, and nothing in
	 * this class sets it back to false.
	 */
	private static boolean	loaded			=	false;
	/**
	 * Current case of the update switch. States 3, 10 and 18 are staged loading, 4, 6, 7 and 12
	 * forward to a screen, 2 runs the splash timers, 13 scrolls the level menu and 16 is the
	 * pause; 9, 11, 17, 19 and 20 are set while a shop, the upgrade screen or a first-launch
	 * prompt is showing and do nothing in update.
	 */
	private int state			= 0;
	/**
	 * First splash panel; created in state 1, replaced by fadeScreen after its wait and released
	 * on the first loading step of state 3.
	 */
	private ImagePanel		introScreen		=	null;
	private ImagePanel		fadeScreen		=	null;
	/**
	 * Time in milliseconds when the current splash appeared, compared against
	 * System.currentTimeMillis in state 2; setPaused(false) also resets it.
	 */
	private long			stateTime		=	0;
	/**
	 * Main menu screen, built once in step 2 of state 3 and reused; state 4 drives its update and
	 * most menu dialogs are attached over it with setParent.
	 */
	private SettingsScreen menu			=	null;
	/**
	 * Height of the title image found while building the menu, or 0 when that lookup fails; the
	 * menu's dialog backdrop and buttons move down by this amount.
	 */
	public	static int titleHeight	=	0;
	/**
	 * Options dialog whose child 1 is the music toggle and child 2 the language button; several
	 * handlers read and rewrite these children by index, so their add order in buildScreen
	 * matters.
	 */
	private MenuScreen optionsDialog		=	null;
	/**
	 * Language chooser opened over the options dialog; its child 1 is the list whose selected
	 * value is the language index.
	 */
	private Container languagePanel	=	null;
	/**
	 * Screen of the running level. It is created once on the first level load and kept, so its
	 * firstVisit flag, counters and images carry across levels.
	 */
	private GameScreen2		gamePanel		=	null;
	private MapScreen levelPanel	=	null;
	private BoardScreen boardScreen	=	null;
	/**
	 * Table reached from the map together with the money total (state 12); created and built on
	 * the first pass through state 18.
	 */
	private LevelTable resultPanel	=	null;
	private BattleScreen gridPanel		=	null;
	private LevelMenu scrollPanel	=	null;
	/**
	 * Overlay built with the game screen and shown over it when a won level still has entries
	 * queued in LevelMenu.pending.
	 */
	private Container infoPanel		=	null;
	/**
	 * Persisted settings and progress, created once in state 0. It is also a container: the
	 * settings screen with the picker and reset buttons is built into it in state 3, and group 10
	 * handles its commands.
	 */
	private Settings		session			=	null;
	/**
	 * Full-screen pause overlay built in state 1; until then setPaused ignores every call.
	 */
	private Container pausePanel	=	null;
	/**
	 * Screen that was current when the pause began; on resume it decides whether the game is told
	 * to stay paused or the menu's lastTime is cleared.
	 */
	private Container resumePanel	=	null;
	/**
	 * Outermost ancestor of the paused screen, the container the pause overlay was attached to and
	 * is later detached from.
	 */
	private Container lastChild	=	null;
	private OptionPicker			listPanel		=	null;
	private UpgradeScreen			upgradeScreen	=	null;
	private Container exitDialog	=	null;
	private Container resetDialog		=	null;
	private Container savedGamePrompt	=	null;
	/**
	 * Snapshot of an unfinished level, from the settings store or from gamePanel.saveState. Its
	 * first byte is the level index used to reload it, and null means there is nothing to resume.
	 */
	private byte[] savedState	=	null;
	/**
	 * State restored when the pause ends; stays -1 until the first pause.
	 */
	private int stateBeforePause	=	-1;
	/**
	 * Step counter of the level load in state 10. It is static and starts at -1, which matches no
	 * step, so state 10 relies on the menu's start command having set it to 0; step 9 sets it back
	 * to 0 after a level starts.
	 */
	private static short loadStep	=	-1;
	/**
	 * Step counter of state 3. It starts at -1 so the splash panels are released once; afterwards
	 * each pass through state 3 begins at 0.
	 */
	private short stepIndex		=	-1;
	/**
	 * Step counter of state 18; set back to -1 at the end of each pass.
	 */
	private short introStep	=	-1;
	/**
	 * True until the first pass through state 18 completes; only that pass creates and builds the
	 * result table and the map.
	 */
	private boolean firstRun		=	true;
	/**
	 * True until state 3 completes once. The first pass builds every menu screen and loads the
	 * sounds; later passes jump from the loader step straight to step 7.
	 */
	private boolean firstFrame	=	true;
	/**
	 * True until a level has started once. While true, state 10 builds the game, shop and battle
	 * screens; afterwards it skips from the loader step to step 8.
	 */
	private boolean hasPendingData=	true;
	/**
	 * Cleared only by the restart command of group 13, which reloads the running level; state 10
	 * then jumps from step 1 to step 8.
	 */
	private boolean assetsNeeded	=	true;
	/**
	 * True while the options dialog is open over the menu; group 14 then leaves the audio stopped
	 * when a pause ends.
	 */
	private boolean dialogOpen	=	false;
	/**
	 * Selected option of the music toggle, 0 or 1; state 0 sets it to 1 when the music flag is on
	 * and 0 otherwise.
	 */
	public static int musicSetting=	0;
	/**
	 * First-launch language prompt (id 33); created in state 0 only when no language is stored,
	 * and set to null once a language is picked.
	 */
	private Container languagePrompt;
	private boolean firstLaunch;
	/**
	 * Prompt asking about sound (id 34); created on each run of state 0 and set to null once
	 * answered.
	 */
	private Container soundPrompt;
	/**
	 * Index of the next sound in CommandHandler.soundIds to load in state 3. It is never reset, so
	 * on later passes the sound step already finds it equal to soundCount and moves on.
	 */
	private short soundIndex	=	-1;
	/**
	 * Level of the game in progress; written when a start succeeds and stored into
	 * Settings.lastLevel when the level is won.
	 */
	private int selectedLevel	=	0;
	private LoadingScreen loadingScreen	=	null;
	/**
	 * Level started at step 9 of state 10; set by the map, the saved-game prompt or a resume
	 * before the load begins. The restart command leaves it unchanged, so the same level loads
	 * again.
	 */
	private int pendingLevel=	-1;
	
	
	/**
	 * Localised strings read from a locale resource; entry 284 has the player name inserted after
	 * each load.
	 */
	private static String[] strings;
	/**
	 * Index into CommandHandler.localeCodes of the loaded language.
	 */
	private static int languageIndex = 0;
	
	public static boolean debugEnabled = false;
	/**
	 * Inserted into string 284 on each language load. If it is null, String.concat throws a
	 * NullPointerException, the surrounding catch absorbs it, and the strings stay loaded without
	 * the name.
	 */
	public static String playerName	=	null;
	
	/**
	 * Lines of string 294 wrapped to 480 pixels with font 0; emptied and replaced on every
	 * language load.
	 */
	public static Vector wrappedLines	=	null;
	
	/**
	 * Returns an empty string for an index outside the table, so getString(-1) gives an empty
	 * string. The table must have been read first: while strings is still null the length check
	 * throws.
	 */
	public static String getString(int index)
	{
		if (index >= 0 && index < strings.length) 
			return strings[index];
		else 
			return "";
	}
	
	
	/**
	 * Reports whether onExit has run; false before that.
	 */
	public final boolean canLeave()
	{
		return loaded;
	}
	
	/**
	 * State 1 and the language handlers call size() on this Vector, so it has to exist before they
	 * run.
	 */
	public final void onEnter()
	{
		wrappedLines = new Vector();		
	}
	
	/**
	 * Lets the current screen run its own exit logic, then marks the controller as finished so
	 * canLeave returns true. Group 24 calls it after saving.
	 */
	public final void onExit()
	{
		current.onExit();
		loaded = true;
	}
	
	/**
	 * true pauses by attaching pausePanel to the outermost container and recording the state;
	 * false resumes by detaching it and restoring that state. Calls made before state 1 has built
	 * pausePanel are ignored.
	 */
	public final void setPaused(boolean activity)
	{
		if (pausePanel == null) return;
		
		if (activity)
		{
			// A second pause while already paused is ignored, so stateBeforePause keeps the real
			// state instead of 16.
			if (state == 16) return;
			
			resumePanel = current;
			
			// Starts at the current screen and climbs its parent links; panel ends at the top of
			// that chain, or stays at current when it has no parent.
			Container panel = current;
			
			// the pause panel goes on top of the outermost container
			for (Container parent = current.parent; parent != null; parent = parent.parent) 
				panel = parent;

			lastChild = panel;
			
			// Saved before state is overwritten with 16, in which update does nothing until the
			// resume.
			stateBeforePause = state;
			
			// The game stops taking input while the overlay is up.
			if (current == gamePanel)
			{
				gamePanel.setInputLocked(true);
			}
			lastChild.setParent(pausePanel);
			state = 16;
			return;
		}
		
		// Guards a resume that arrives before any pause, when lastChild is still null.
		if (lastChild != null)
		{
			lastChild.detachParent();
		}
		
		// A resumed game is told to stay paused by its own screen instead of continuing at once.
		if (resumePanel == gamePanel) gamePanel.setPaused(true);
		if (resumePanel == menu) menu.lastTime = -1L;
		
		// Restores the state saved at the pause; a pause taken on the map (state 7) returns to 7.
		state = stateBeforePause;
		// Restarts the splash timer, so a splash shown for 1 second before the pause waits another
		// full 1.5 seconds afterwards.
		stateTime = System.currentTimeMillis();
	}

	/**
	 * groupId is the id of the container that raised the command and menuCommand the id of the
	 * pressed item. Most branches end by setting pending, calling applyPending and setting state;
	 * loading branches also stop audio, unload resource groups and queue the next groups before
	 * the loading screen takes over.
	 */
	public final void handleCommand(int groupId, int menuCommand)
	{
		switch (groupId)
		{
			case 0:
				switch (menuCommand)
				{
					// Start from the main menu: frees the menu images of groups 1 and 3, queues
					// group 6 and goes to state 18, which builds and shows the map.
					case 0:
						ScreenManager.stopAll();
						
						// Column 1 of each resourceTable row holds the resource id passed to
						// unload; the unload helpers at the end use the same loop.
						for (int index = -1; ++index < CommandHandler.resourceTable[1].length; )
							ImageRegistry.unload(1, CommandHandler.resourceTable[1][index][1]);
							
						for (int index = -1; ++index < CommandHandler.resourceTable[3].length; )
							ImageRegistry.unload(3, CommandHandler.resourceTable[3][index][1]);
						System.gc();
						// loadStep must be 0 before state 10 runs, since its switch matches
						// nothing at -1.
						loadStep = 0;
						selectedLevel = 0;
						// Progress total for the map load is the group 6 resource count plus 9;
						// with 12 resources the bar expects 21.
						loadingScreen.totalSteps = CommandHandler.resourceTable[6].length + 9;
						ImageRegistry.loadGroups(new int[]
						{
							6
						});
						// The loading screen goes up first; state 18 then calls
						// ImageRegistry.loadNext until group 6 is in.
						pending = loadingScreen;
						applyPending();
						state = 18;
						return;
					
					// Opens the options dialog over the menu and silences audio until group 11
					// closes it.
					case 1:
						menu.setParent(optionsDialog);
						dialogOpen = true;
						ScreenManager.stopAll();
						return;
						
					// Shows the upgrade screen; state 17 has no case in update, so only that
					// screen and its group 21 commands act until it returns to the menu.
					case 2:
						state = 17;
						pending = upgradeScreen;
						applyPending();
						return;
						
					// Shows the level menu; state 13 then scrolls it on every update.
					case 3:
						state = 13;
						pending = scrollPanel;
						applyPending();
						return;
						
					// Exit confirmation over the menu, answered by group 24.
					case 4:
						menu.setParent(exitDialog);
						break;
						
					// Settings screen over the menu, answered by group 10.
					case 5:
						menu.setParent(session);
						return;
						
					default:
						break;
				}
				return;
				
			// Commands of the game screen.
			case 1:
				switch (menuCommand)
				{
					// Pause button: freezes the level and its input, and stops audio when a sound
					// device exists.
					case 0:
						gamePanel.setPaused(true);
						gamePanel.setInputLocked(true);
												
						if (ScreenManager.device != null)
						{
							ScreenManager.stopAll();
							return;
						}
						
						break;
						
					// Opens the item shop with the current money, kill counts and tower counts
					// copied in. firstVisit is handed over and cleared, so only the first opening
					// after it was set sees it true.
					case 16:
					case 19:
						boardScreen.setMoney(gamePanel.gainPending);
						boardScreen.setItems(gamePanel.enemyKillCounts);
						boardScreen.setAnimalStock(gamePanel.towerCounts);
						boardScreen.firstVisit = gamePanel.firstVisit;
						gamePanel.firstVisit = false;
						state = 9;
						pending = boardScreen;
						applyPending();
						gamePanel.setInputLocked(true);
						return;

					// Opens the unit shop with the unlocked towers and the speed level; the game's
					// input stays locked until group 5 closes it.
					case 18:
						gridPanel.setCash(gamePanel.towerUnlocked);
						gridPanel.setSupplies(gamePanel.speedLevel);
						state = 11;
						pending = gridPanel;
						applyPending();
						
						gamePanel.setInputLocked(true);

						return;

					// Level won: adds earned money and the level score to the saved totals, clears
					// the coin counter and any saved game, records the result on the map and
					// saves.
					case 20:
						Settings.money += gamePanel.getEarnedMoney();
						Settings.score += GameScreen2.getLevelScore();
						GameScreen2.coins = 0;
						Settings.lastLevel = (byte) selectedLevel;
						
						// Once the total exceeds 1,000,000, each win calls queueLevel(11); a total
						// of 999,500 plus a 700-point level gives 1,000,200 and queues it.
						if (Settings.score > 1000000)
							LevelMenu.queueLevel(11);
						Settings.clearSavedGame();
						savedState = null;
						levelPanel.setLevelResult(selectedLevel, gamePanel.getResult());
						
						session.save();
						
						// While LevelMenu still has queued entries beyond menuCount, the info
						// panel is shown over the game and the return to the map waits for its
						// button, whose command 32 matches the case below.
						if (GameScreen2.menuCount < LevelMenu.pending.size())
						{
							gamePanel.setParent(infoPanel);
							return;
						}
						
						// Otherwise the return to the map happens straight away, the same way as
						// command 32.
						ScreenManager.stopAll();
						
						unloadGameImages();
						
						// Group 6 count plus 4; later passes through state 18 skip its build
						// steps.
						loadingScreen.totalSteps = CommandHandler.resourceTable[6].length + 4;
						ImageRegistry.loadGroups(new int[]
						{
							6
						});
						pending = loadingScreen;
						applyPending();
						state = 18;
						break;

					// Back to the map after a won level: removes the overlay attached to the game,
					// frees the game images and reloads group 6 through state 18.
					case 32:
						gamePanel.detachParent();
						ScreenManager.stopAll();
						
						unloadGameImages();
						
						loadingScreen.totalSteps = CommandHandler.resourceTable[6].length + 4;
						ImageRegistry.loadGroups(new int[]
						{
							6
						});							
						pending = loadingScreen;
						applyPending();							
						state = 18;
						return;

					default:
						break;
				}
				return;

			// Commands from the map.
			case 2:
				switch (menuCommand)
				{
					// Back to the main menu: frees the map images, queues groups 1 and 3 and
					// reruns state 3, which on later passes only reloads before showing the menu.
					case 256:
						unloadLevelImages();
						ImageRegistry.loadGroups(new int[] { 1, 3 });
						
						loadingScreen.totalSteps = CommandHandler.resourceTable[1].length + CommandHandler.resourceTable[3].length + 8;
						ScreenManager.stopAll();
						
						pending = loadingScreen;
						applyPending();
						state = 3;
						return;

					// Both this and 279 leave the switch to show the result table with the current
					// money.
					case 257:
						break;

					// Points the table at the map's focused index before it is shown.
					case 279:
						resultPanel.setLevel(levelPanel.focusedIndex);
						break;

					// Any other command is a level index; for command 5, pendingLevel becomes 5
					// and step 9 of state 10 calls gamePanel.startLevel(5, savedState).
					// assetsNeeded makes state 10 pump the loader instead of skipping to step 8.
					default:
						unloadLevelImages();
						loadingScreen.totalSteps = CommandHandler.resourceTable[3].length + CommandHandler.resourceTable[4].length + 8 + CommandHandler.resourceTable[5].length;
						assetsNeeded = true;
						ScreenManager.stopAll();
						pendingLevel = menuCommand;
						pending = loadingScreen;
						applyPending();
						state = 10;
						return;
				}
				
				// Shared ending of commands 257 and 279.
				resultPanel.setMoney(Settings.money);
				state = 12;
				pending = resultPanel;
				applyPending();
				return;

			// Item shop commands.
			case 3:
				switch (menuCommand)
				{
					// Buy: money and items from the shop are written back to the game and the
					// towers listed in its animals are removed, then control falls into the close
					// branch.
					case 0:
						gamePanel.setMoney(boardScreen.money);
						gamePanel.setItems(boardScreen.items);
						gamePanel.removeTowers(boardScreen.animals);
						// falls through to close the shop

					case 1:
						// Back to the game (state 6) with its input unlocked again.
						state = 6;
						pending = gamePanel;
						applyPending();
						gamePanel.setInputLocked(false);
						break;

					default:
						break;
				}
				return;

			// Unit shop commands; as in group 3, a purchase falls through to the return.
			case 5:
				switch (menuCommand)
				{
					case 0:
						// Charges the cost for the chosen unit counts, then redraws the HUD.
						gamePanel.applyPurchase(gridPanel.unitCounts, gridPanel.cost);
						gamePanel.refreshHud();
						// falls through to close the shop

					case 1:
						state = 6;
						pending = gamePanel;
						applyPending();
						gamePanel.setInputLocked(false);
						break;

					default:
						break;
				}
				return;

			// Result table commands.
			case 8:
				switch (menuCommand)
				{
					// Leaving the table keeps the money it reports, moves the map forward and
					// saves before the map returns.
					case 0:
						Settings.money = resultPanel.getMoney();
						levelPanel.scrollForward();
						session.save();
						state = 7;
						pending = levelPanel;
						applyPending();
						break;

					default:
						break;
				}
				return;

			// Level menu commands; its back button returns to the main menu.
			case 9:
				switch (menuCommand)
				{
					case 0:
						state = 4;
						pending = menu;
						applyPending();
						// Track 1 is started whenever the menu or map comes back; the game uses
						// track 0.
						ScreenManager.play(1, false);
						session.save();
						break;

					default:
						break;
				}
				return;

			// Settings screen commands.
			case 10:
				switch (menuCommand)
				{
					case 0:
						// OK: after applySettings, each screen that already exists reloads the
						// progress it shows; screens not yet created get the same values when
						// buildScreen builds them.
						session.applySettings();
						if (resultPanel != null)
						{
							LevelTable.loadUpgradeLevels(Settings.upgradeLevels);
							resultPanel.refresh();
						}
						if (levelPanel != null)
						{
							levelPanel.resetLayout();
							levelPanel.setProgress(Settings.mapProgress);
							levelPanel.updateLabels();
						}
						if (scrollPanel != null)
						{
							LevelMenu.load(Settings.menuProgress);
						}
						menu.detachParent();
						// Each volume is 100 or 0 from its flag and is copied to the device as
						// well.
						ScreenManager.volumes[0] = Settings.music ? 100 : 0;
						ScreenManager.volumes[1] = Settings.sound ? 100 : 0;
						ScreenManager.device.volumes[0] = ScreenManager.volumes[0];
						ScreenManager.device.volumes[1] = ScreenManager.volumes[1];
						ScreenManager.play(1, true);
						savedState = session.getSavedGame();
						return;

					// Opens the option picker over the settings; group 15 closes it.
					case 1:
						session.setParent(listPanel);
						return;

					// Opens the reset confirmation, answered by group 25.
					case 2:
						session.setParent(resetDialog);
						break;

					default:
						break;
				}
				return;

			// Options dialog commands.
			case 11:
				switch (menuCommand)
				{
					case 0:
						// Music follows the toggle in child 1, where selected 1 means on; this
						// branch always turns sound off. The track restarts at the new volume, the
						// dialog closes and settings are saved.
						Settings.music = ((MenuItem) optionsDialog.getChild(1)).selected == 1;
						Settings.sound = false;
						ScreenManager.volumes[0] = Settings.music ? 100 : 0;
						ScreenManager.volumes[1] = Settings.sound ? 100 : 0;
						ScreenManager.device.volumes[0] = ScreenManager.volumes[0];
						ScreenManager.device.volumes[1] = ScreenManager.volumes[1];
						ScreenManager.stop();
						ScreenManager.play(1, true);
						dialogOpen = false;
						menu.detachParent();
						session.save();
						return;

					// Opens the language panel with its list set to the loaded language.
					case 1:
						((MenuItem) languagePanel.getChild(1)).selected = languageIndex;
						optionsDialog.setParent(languagePanel);
						break;

					default:
						break;
				}
				return;

			// Language panel commands. The panel is removed from the options dialog first, so
			// every command, including cancel (17), closes it.
			case 12:
				optionsDialog.detachParent();
				switch (menuCommand)
				{
					// 0 and 16 both confirm; 16 is the OK button built for this panel.
					case 0:
					case 16:
						try
						{
							int languageID = ((MenuItem) languagePanel.getChild(1)).selected;
							// Reads the strings for the selected locale. If this read or the name
							// insertion throws, the catch skips storing the language; a failure
							// after the read still leaves the new strings in place.
							strings = ImageRegistry.readStrings("locale_" + CommandHandler.localeCodes[languageID], 0, "UTF-8");
							// the player name goes after the second line of this text
							int pos = strings[284].indexOf("\n");
							// pos ends at the second line break. For a text of ab, break, cd,
							// break, ef and the name Pat, pos is 5 and the result is ab, break,
							// cdPat, break, ef. With fewer than two breaks pos is -1, substring
							// throws and the catch ends the command.
							pos = strings[284].indexOf("\n", pos + 1);
							strings[284] = strings[284].substring(0, pos).concat(playerName).concat(strings[284].substring(pos));
							
							// The old wrapped lines are dropped and string 294 is wrapped again at
							// 480 pixels in the new language.
							if (wrappedLines.size() > 0) wrappedLines.removeAllElements();
							
							wrappedLines = BitmapFont.getInstance(-1).wrapText(0, strings[294], 480);
							
							// The choice is stored both in the settings and in the static index
							// used by the panels.
							Settings.language = languageID;
							languageIndex = languageID;
							
							// The music toggle's two options and its label are rebuilt from the
							// new strings, option 0 from string 280 and option 1 from string 35,
							// matching musicSetting.
							MenuItem musicItem = (MenuItem) optionsDialog.getChild(1);
							musicItem.clearOptions();
							musicItem.addOption(getString(34) + ":" + getString(280));
							musicItem.addOption(getString(34) + ":" + getString(35));
							musicItem.text = getString(34) + ":" + (musicSetting == 0 ? getString(280) : getString(35));
					
							((MenuItem) optionsDialog.getChild(2)).textKey = languageIndex;
							session.save();
							return;
						}
						catch (Exception e)
						{
							// A failed load saves nothing and the panel stays closed.
							break;
						}
						
					default:
						break;
				}
				return;

			// Pause dialog commands inside the game.
			case 13:
				switch (menuCommand)
				{
					// Resume: unpauses the game and its input and restarts the game track (0) when
					// a sound device exists.
					case 0:
						gamePanel.setPaused(false);
						gamePanel.setInputLocked(false);
						if (ScreenManager.device != null)
						{
							ScreenManager.stop();
							ScreenManager.play(0, true);
							return;
						}
						break;

					// Restart the level: the saved game is cleared and, with assetsNeeded false,
					// state 10 goes from step 1 to step 8, keeping the loaded game screens and the
					// current pendingLevel. The progress total is 8 for these few steps.
					case 1:
						Settings.clearSavedGame();
						savedState = null;
						loadingScreen.totalSteps = 8;
						unloadLevelImages();							
						assetsNeeded = false;
						ScreenManager.stopAll();
						pending = loadingScreen;
						applyPending();
						state = 10;
						return;

					// Quit to the map: frees the game images, saves, drops the saved game from
					// memory and reloads group 6 through state 18.
					case 2:
						ScreenManager.stopAll();
						
						unloadGameImages();
						
						session.save();									
						
						loadingScreen.totalSteps = CommandHandler.resourceTable[6].length + 4;
						ImageRegistry.loadGroups(new int[]
						{
							6
						});
						
						savedState = null;
						
						pending = loadingScreen;
						applyPending();
						
						state = 18;
						return;

					// Shows the quit dialog (group 26) inside the game.
					case 3:
						gamePanel.setQuitDialogVisible(true);
						break;

					default:
						break;
				}
				return;
				
			// Any command from the pause overlay ends the pause. Audio resumes only when the
			// restored state is none of 3, 5, 6, 10 and 18, no options dialog is open and a device
			// exists.
			case 14:
				setPaused(false);
				if (state != 3 && state != 10 && state != 5 && state != 18 && state != 6 && !dialogOpen && ScreenManager.device != null)
				{
					ScreenManager.stop();
					ScreenManager.resume();
					return;
				}
				break;

			// Option picker commands; a confirmed choice goes to the settings before the picker
			// closes.
			case 15:
				switch (menuCommand)
				{
					case 0:
						session.applySelection(OptionPicker.getSelection());
						// falls through to close the picker

					case 1:
						session.detachParent();
						break;

					default:
						break;
				}
				return;

			// Any command from the upgrade screen returns to the main menu.
			case 21:
				state = 4;
				pending = menu;
				applyPending();
				ScreenManager.play(1, false);
				break;

			// Exit confirmation; the dialog closes first, and only confirm saves and calls onExit.
			case 24:
				menu.detachParent();
				switch (menuCommand)
				{
					case 0:
						session.save();
						onExit();
						break;

					default:
						break;
				}
				return;

			// Reset confirmation; the dialog closes first, and only confirm resets the stored
			// progress.
			case 25:
				session.detachParent();
				switch (menuCommand)
				{
					case 0:
						session.resetProgress();
						break;

					default:
						break;
				}
				return;

			// Quit from the game to the main menu.
			case 26:
				switch (menuCommand)
				{
					case 0:
						ScreenManager.stopAll();
						
						unloadGameImages();
						
						session.save();
						
						ImageRegistry.loadGroups(new int[] { 1, 3 });									
						
						loadingScreen.totalSteps = CommandHandler.resourceTable[1].length + CommandHandler.resourceTable[3].length + 8;
						
						// The game's state is captured with saveState and handed to the settings
						// as the saved game before state 3 reloads the menu groups.
						savedState = gamePanel.saveState();
						session.setSavedGame(savedState);
						gamePanel.setQuitDialogVisible(false);				
						
						pending = loadingScreen;
						applyPending();
						state = 3;
						return;

					case 1:
						gamePanel.setQuitDialogVisible(false);
						break;

					default:
						break;
				}
				return;
				
			// Answer to the saved-game prompt shown over the map; the prompt is removed first.
			case 27:
				levelPanel.detachParent();
				
				switch (menuCommand)
				{
					case 0:									
						loadingScreen.totalSteps = CommandHandler.resourceTable[3].length + CommandHandler.resourceTable[4].length + 8 + CommandHandler.resourceTable[5].length;									
						
						unloadLevelImages();
						assetsNeeded = true;
						
						ScreenManager.stopAll();
						// Resume: the snapshot's first byte is the level to load, so a snapshot
						// starting with 4 loads level 4, and startLevel later gets the whole
						// snapshot.
						pendingLevel = savedState[0];									
						pending = loadingScreen;
						applyPending();
						state = 10;
						return;
					
					case 1:
						// Decline: the snapshot is dropped from memory only and the map music
						// (track 1) starts.
						savedState = null;
						ScreenManager.stop();
						ScreenManager.play(1, true);
						break;

					default:
						break;
				}
				return;
				
			// First-launch language prompt answered: the selection of the focused child becomes
			// both the stored and the loaded language.
			case 33:
				Settings.language = languageIndex = ((MenuItem) languagePrompt.getChild(languagePrompt.focusIndex)).selected;
				try
				{
					strings = ImageRegistry.readStrings("locale_" + CommandHandler.localeCodes[Settings.language], 0, "UTF-8");
					int pos = strings[284].indexOf("\n");
					pos = strings[284].indexOf("\n", pos + 1);
					strings[284] = strings[284].substring(0, pos).concat(playerName).concat(strings[284].substring(pos));
					
					if (wrappedLines.size() > 0) wrappedLines.removeAllElements();
					
					wrappedLines = BitmapFont.getInstance(-1).wrapText(0, strings[294], 480);
				}
				catch (Exception e){}
				
				((MenuItem) optionsDialog.getChild(2)).setTextKey(languageIndex);
				((MenuItem) languagePanel.getChild(1)).setSelected(languageIndex);
				// The prompt is used once; releasing it lets it be collected.
				languagePrompt = null;

				MenuItem musicOption = (MenuItem) optionsDialog.getChild(1);
				musicOption.clearOptions();
				musicOption.addOption(getString(34) + ":" + getString(280));
				musicOption.addOption(getString(34) + ":" + getString(35));
				// Progress bars were hidden during the first load, before a language was chosen,
				// and are shown from now on.
				loadingScreen.showProgress = true;
				
				pending = soundPrompt;
				applyPending();
				// Next comes the sound prompt; state 20 does nothing in update until group 34
				// answers.
				state = 20;
				session.save();
				return;
				
			// Sound prompt answered; both answers show the main menu, start track 1, release the
			// prompt and save.
			case 34:
				switch (menuCommand)
				{
					case 0:
					{
						// Yes: if both flags are off, music is switched on; a stored choice with
						// either flag on is kept.
						if (!Settings.music && !Settings.sound)
						{
							Settings.music = true;
							Settings.sound = false;
						}
						
						ScreenManager.volumes[0] = Settings.music ? 100 : 0;
						ScreenManager.volumes[1] = Settings.sound ? 100 : 0;
						// musicSetting 1 selects option 1 of the toggle and writes the matching
						// text into its label.
						musicSetting = 1;
						MenuItem optionItem = (MenuItem) optionsDialog.getChild(1);
						optionItem.text = getString(34) + ":" + (musicSetting == 0 ? getString(280) : getString(35));
						optionItem.setSelected(musicSetting);
						pending = menu;
						applyPending();
						state = 4;
						ScreenManager.stop();
						ScreenManager.play(1, true);
						soundPrompt = null;
						session.save();
						return;
					}
						
					case 1:
					{
						// No: music and sound are both turned off and the toggle shows option 0.
						Settings.music = false;
						Settings.sound = false;
						ScreenManager.volumes[0] = Settings.music ? 100 : 0;
						ScreenManager.volumes[1] = Settings.sound ? 100 : 0;
						musicSetting = 0;
						MenuItem optionItem = (MenuItem) optionsDialog.getChild(1);
						optionItem.text = getString(34) + ":" + (musicSetting == 0 ? getString(280) : getString(35));
						optionItem.setSelected(musicSetting);
						pending = menu;
						applyPending();
						state = 4;
						ScreenManager.stop();
						ScreenManager.play(1, true);
						soundPrompt = null;
						session.save();
						break;
					}
						
					default:
						break;
				}
				return;
				
			default:
				break;
		}
	}

	/**
	 * delta is the elapsed time handed in by the caller; only states 4, 6, 7 and 12 pass it on.
	 * Loading states do one small step per call and return, which keeps each call short.
	 */
	public final void update(long delta)
	{
		switch (state)
		{
			// Startup: reads settings, decides the language, loads strings and queues group 0.
			case 0:
				ScreenManager.stopAll();

				// Created only once; a later run of state 0 reuses the session.
				if (session == null)
				{
					session = new Settings(this);
					session.load(false);
					listPanel = new OptionPicker(this);
				}					
				
				// A language of -1 means none has been chosen: the first-launch prompt is created
				// and language 0 is used to load strings until the player picks one.
				if (Settings.language == -1)
				{
					languagePrompt = new Container(33, this);
					firstLaunch = true;
					Settings.language = 0;
				}
				else
					firstLaunch = false;
				
				// The sound prompt is built on every launch but only shown on the first pass of
				// state 3 or after the language prompt.
				soundPrompt = new Container(34, this);
				languageIndex = Settings.language;	
				
				try
				{
					// A failed read is absorbed, and strings keeps whatever it held before.
					strings = ImageRegistry.readStrings("locale_" + CommandHandler.localeCodes[Settings.language], 0, "UTF-8");
					int pos = strings[284].indexOf("\n");
					pos = strings[284].indexOf("\n", pos + 1);
					strings[284] = strings[284].substring(0, pos).concat(playerName).concat(strings[284].substring(pos));
				}
				catch (Exception e){}

				session.load(true);
				savedState = session.getSavedGame();
				ScreenManager.volumes[0] = Settings.music ? 100 : 0;
				ScreenManager.volumes[1] = Settings.sound ? 100 : 0;
				// Volumes are 100 or 0 from the stored flags, and musicSetting mirrors the music
				// flag for the options toggle.
				musicSetting = Settings.music ? 1 : 0;

				// Group 0 holds the startup data, the font images and tables and the splash and
				// loading-bar images used in state 1.
				ImageRegistry.loadGroups(new int[] { 0 });
				loadingScreen = new LoadingScreen(this);
				// Progress is hidden on first launch until a language is chosen.
				loadingScreen.showProgress = !firstLaunch;
				state = 1;
				return;
				
			case 1:
				// One resource is loaded per update until group 0 is complete.
				if (ImageRegistry.loading)
				{
					ImageRegistry.loadNext();
					return;
				}
					
				// Resource 0 of group 0 is raw data for StartupData and is unloaded right after
				// use.
				StartupData.load((byte[]) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 0)));
				
				ImageRegistry.unload(0, 0);
				// Three fonts are loaded into slots 0, 1 and 2, each from a group 0 image and byte
				// table; slots 0 and 1 are the ones labels pick with setFont.
				BitmapFont.getInstance(5).load(0, (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 262144)), (byte[]) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 327680)), (byte) 1, (byte) 24);
				BitmapFont.getInstance(5).load(1, (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 524288)), (byte[]) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 589824)), (byte) 1, (byte) 15);
				BitmapFont.getInstance(5).load(2, (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 655360)), (byte[]) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 720896)), (byte) 1, (byte) 6);
	
				// Wrapping needs font 0, so it can only run once the fonts are loaded.
				if (wrappedLines.size() > 0) wrappedLines.removeAllElements();
				
				wrappedLines = BitmapFont.getInstance(-1).wrapText(0, strings[294], 480);
				try
				{
					// A missing image makes Vector.elementAt throw ArrayIndexOutOfBoundsException,
					// which is absorbed and leaves the loading screen without that image.
					introScreen = new ImagePanel(0, this, 393216, 16777215);
					loadingScreen.backgroundImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 196608));
					loadingScreen.frameImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 131072));
					loadingScreen.barImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0, 65536));
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				// The pause overlay is built now so setPaused works from here on.
				pausePanel = new Container(14, this);
				
				buildScreen(pausePanel);

				// Splashes cover the full 800 by 480 area used by every screen.
				introScreen.setBounds(new int[] { 0, 0, 800, 480 });
				stateTime = System.currentTimeMillis();
				pending = introScreen;
				applyPending();
				state = 2;
				return;
				
			case 2:
				// each splash screen stays for 1.5 seconds
				if ((current == introScreen) && (System.currentTimeMillis() - stateTime > 1500L))
				{
					// After 1.5 seconds on the first splash, the second replaces it and the first
					// splash image is freed.
					fadeScreen = new ImagePanel(1, this, 458752, 16777215);
					fadeScreen.setBounds(new int[] { 0, 0, 800, 480 });
					stateTime = System.currentTimeMillis();
					pending = fadeScreen;
					applyPending();
					state = 2;
					
					ImageRegistry.unload(0, 393216);
					return;
				}
				if ((current == fadeScreen) && (System.currentTimeMillis() - stateTime > 1500L))
				{
					// After the second splash, the font images and tables and the second splash
					// image are released from group 0.
					ImageRegistry.unload(0, 262144);
					ImageRegistry.unload(0, 327680);
					ImageRegistry.unload(0, 524288);
					ImageRegistry.unload(0, 589824);
					ImageRegistry.unload(0, 655360);
					ImageRegistry.unload(0, 720896);
					ImageRegistry.unload(0, 458752);
					
					// Queues the menu groups 1, 2 and 3 for state 3.
					ImageRegistry.loadGroups(new int[] { 1, 2, 3 });
					// The total counts groups 1, 2 and 3, the sounds loaded one per update in step
					// 7, plus 8; with 10, 20 and 15 resources and 6 sounds it is 59.
					loadingScreen.totalSteps = CommandHandler.resourceTable[1].length + CommandHandler.resourceTable[2].length + CommandHandler.resourceTable[3].length + 8 + CommandHandler.soundCount;
					pending = loadingScreen;
					applyPending();
					state = 3;
					return;
				}
				break;
				
			// Menu loading, one step per update.
			case 3:
				loadingScreen.advance();
				switch (stepIndex)
				{
					// Runs once only, since later passes start at 0: both splash panels are
					// released.
					case -1:
						introScreen.onExit();
						introScreen = null;
						fadeScreen.onExit();
						fadeScreen = null;
						++stepIndex;
						soundIndex = 0;
						return;

					// Pumps the loader; on the first pass the screens are built next, later passes
					// go to the sound step.
					case 0:
						if (ImageRegistry.loading)
						{
							ImageRegistry.loadNext();
							return;
						}							
						if (firstFrame)
						{
							++stepIndex;
							return;
						}
						stepIndex = 7;
						return;

					// Runs on the first pass only, as do steps 2 to 6; their null checks also keep
					// each screen from being created twice.
					case 1:
						buildScreen(session);
						++stepIndex;
						return;

					case 2:
						if (menu == null)
						{
							menu = new SettingsScreen(this);
							buildScreen(menu);
						}							
						++stepIndex;
						return;

					case 3:
						if (scrollPanel == null)
						{
							scrollPanel = new LevelMenu(this);
							buildScreen(scrollPanel);
						}
						++stepIndex;
						return;

					case 4:
						if (optionsDialog == null)
						{
							optionsDialog = new MenuScreen(this);	
							buildScreen(optionsDialog);
						}							
						if (languagePanel == null)
						{
							languagePanel = new Container(12, this);
							buildScreen(languagePanel);
						}						
						++stepIndex;
						return;

					case 5:
						if (upgradeScreen == null)
						{
							upgradeScreen = new UpgradeScreen(this);
							buildScreen(upgradeScreen);	
						}
						ImageRegistry.openArchive(CommandHandler.archiveNames[9]);
						++stepIndex;
						return;

					// The language prompt is built only on first launch, when it exists; the sound
					// prompt is always built.
					case 6:
						if (firstLaunch)
							buildScreen(languagePrompt);
						buildScreen(soundPrompt);
						++stepIndex;
						return;

					// Loads one sound per update until soundIndex reaches soundCount.
					case 7:
						if (soundIndex == CommandHandler.soundCount)
						{
							++stepIndex;
							return;
						}								
						
						try
						{
							ImageRegistry.openArchive("sound");
							// soundIndex is incremented while the argument is evaluated, before
							// read and load run, so a sound that throws is skipped rather than
							// retried.
							ScreenManager.device.load(ImageRegistry.read(CommandHandler.soundIds[soundIndex++][0]), 1);								
							return;
						}
						catch (Exception e)
						{
							return;
						}

					// Chooses the first screen: the language prompt on first launch, the sound
					// prompt on a first pass otherwise, and the menu on every later pass.
					case 8:
						if (firstLaunch && firstFrame)
						{
							pending = languagePrompt;
							applyPending();
							state = 19;
						}
						else if (firstFrame)
						{
							pending = soundPrompt;
							applyPending();
							state = 20;
						}
						else
						{
							pending = menu;
							applyPending();
							state = 4;
						}
							 
						if (firstFrame)
						{
							firstFrame = false;
						}							
						// Later passes start at the loader step, skipping the splash release.
						stepIndex = 0;
						break;

					default:
						break;
				}
				return;
				
			// Menu state; a delta above one second is replaced by 50, so 1500 becomes 50 while 900
			// is passed as it is.
			case 4:
				if (delta > 1000L) delta = 50L;
				menu.update(delta);
				return;
				
			case 6:
				gamePanel.update(delta);
				return;
				
			case 7:
				levelPanel.update(delta);
				return;
				
			// Item shop open: nothing to update here.
			case 9:
				return;
				
			// Level loading, one step per update.
			case 10:
				loadingScreen.advance();
				switch (loadStep)
				{
					// The game, shop and battle screens are created once; groups 5, 4 and 3 are
					// queued on every load.
					case 0:
						if (gamePanel == null) gamePanel = new GameScreen2(this);
						if (boardScreen == null) boardScreen = new BoardScreen(3, this);
						if (gridPanel == null) gridPanel = new BattleScreen(5, this);
						ImageRegistry.loadGroups(new int[] { 5, 4, 3 });
						++loadStep;
						return;

					// A restart needs no screen building and jumps to step 8.
					case 1:
						if (!assetsNeeded)
						{
							loadStep = 8;
							return;
						}
						++loadStep;
						return;

					case 2:
						if (ImageRegistry.loading)
						{
							ImageRegistry.loadNext();
							return;
						}							
						// Once a level has started, hasPendingData is false and loading goes to
						// step 8.
						if (hasPendingData)
						{
							++loadStep;
							return;
						}
						loadStep = 8;
						return;

					case 3:
						// The game screen is built before the shop and battle screens because both
						// reuse gamePanel.enemyImage for their icons.
						buildScreen(gamePanel);
						++loadStep;
						return;

					// Steps 4 and 7 build nothing and only advance the counter.
					case 4:
						++loadStep;
						return;

					case 5:
						buildScreen(boardScreen);
						++loadStep;
						return;

					case 6:
						buildScreen(gridPanel);
						++loadStep;
						return;

					case 7:
						++loadStep;
						return;

					// Applies the upgrade levels to the game before the level starts.
					case 8:
						gamePanel.applyUpgrades(LevelTable.upgradeLevels);
						++loadStep;
						return;

					case 9:
						try
						{
							// startLevel gets the level and the snapshot, which may be null. A
							// false result or an exception leaves loadStep at 9, so the start is
							// tried again on the next update.
							if (gamePanel.startLevel(pendingLevel, savedState))
							{
								// On success the level is recorded, the counter reset for the next
								// load, screen building turned off for later loads and the game
								// track (0) started.
								selectedLevel = pendingLevel;
								loadStep = 0;
								hasPendingData = false;
								ScreenManager.stop();
								ScreenManager.play(0, true);									
								pending = gamePanel;
								applyPending();
								state = 6;
							}
							return;
						}
						catch (Exception e)
						{
							break;
						}

					default:
						break;
				}
				return;
				
			case 12:
				resultPanel.update(delta);
				return;
				
			case 13:
				// scroll the level menu towards its target direction
				LevelMenu panel = scrollPanel;					
				// pace = 1 + (speed >> 11), so a speed of 4096 moves 3 pixels per update and any
				// speed below 2048 moves 1.
				int pace = 1 + (panel.speed >> 11);
				
				// A positive direction moves scrollX towards 800 and a negative one towards 0,
				// clamped at those ends.
				if (panel.dirX != 0)
				{
					if (panel.dirX > 0)
					{
						if (panel.scrollX < 800)
						{
							panel.scrollX += pace;
							if (panel.scrollX > 800)
								panel.scrollX = 800;
						}
					}
					else if (panel.scrollX > 0)
					{
						panel.scrollX -= pace;
						if (panel.scrollX < 0)
							panel.scrollX = 0;
					}
				}
				
				// Vertical scrolling works the same way between 0 and 480; the early return on
				// overshoot ends the call just as the break does.
				if (panel.dirY != 0)
				{
					if (panel.dirY > 0)
					{
						if (panel.scrollY < 480)
						{
							panel.scrollY += pace;
							if (panel.scrollY > 480)
							{
								panel.scrollY = 480;
								return;
							}
						}
						break;
					}
					if (panel.scrollY > 0)
					{
						panel.scrollY -= pace;
						if (panel.scrollY < 0)
							panel.scrollY = 0;
					}
				}
				break;
					
			// Paused: nothing runs until setPaused(false) restores the state.
			case 16:
				return;

			// Map loading, one step per update.
			case 18:
				loadingScreen.advance();
				switch (introStep)
				{
					// Pumps the loader; only the first pass builds the table and map, later passes
					// go to step 3.
					case -1:
						if (ImageRegistry.loading)
						{
							ImageRegistry.loadNext();
							return;
						}						
						if (firstRun)
						{
							++introStep;
							return;
						}
						introStep = 3;
						return;

					// Both screens are created once and kept.
					case 0:
						if (resultPanel == null)
						{
							resultPanel = new LevelTable(8, this);
						}							
						if (levelPanel == null)
						{
							levelPanel = new MapScreen(this);
						}
						++introStep;
						return;

					case 1:
						buildScreen(resultPanel);
						++introStep;
						return;

					case 2:
						buildScreen(levelPanel);
						++introStep;
						return;

					// Unless a resume was requested, the map is shown, with the saved-game prompt
					// over it when a snapshot exists, and with the map music otherwise.
					case 3:
						if (!Settings.resumeGame)
						{
							pending = levelPanel;
							state = 7;
							applyPending();
							if (savedState != null) levelPanel.setParent(savedGamePrompt);
							else
							{
								ScreenManager.stop();
								ScreenManager.play(1, true);
							}
						}
						else
						{
							// Resume requested: loads the snapshot's level directly, or level 0
							// without a snapshot, and clears the request so it happens once.
							unloadLevelImages();
							loadingScreen.totalSteps = CommandHandler.resourceTable[3].length + CommandHandler.resourceTable[4].length + 8 + CommandHandler.resourceTable[5].length;										
							assetsNeeded = true;
							ScreenManager.stopAll();
							pendingLevel = savedState != null ? savedState[0] : 0;
							Settings.resumeGame = false;
							pending = loadingScreen;
							applyPending();
							state = 10;
						}
						// Reset for the next pass; firstRun is cleared so later passes skip steps
						// 0 to 2.
						introStep = -1;
						if (firstRun) firstRun = false;
						break;

					default:
						break;
				}
				return;
				
			default:
				break;
		}
	}
	
	/**
	 * Fills the screen chosen by its id with its controls. Failed lookups make Vector.elementAt
	 * throw ArrayIndexOutOfBoundsException; most are wrapped so the control is still added without
	 * its skin, while unwrapped lookups pass the exception to the caller.
	 */
	private void buildScreen(Container container)
	{
		// Every screen gets the full 800 by 480 area first.
		container.setBounds(new int[] { 0, 0, 800, 480 });
		switch (container.id)
		{
			// Main menu.
			case 0:
			{
				container.opaque = true;
				BackgroundLayer backdrop = new BackgroundLayer();
				backdrop.setBounds(new int[] { 0, 0, 800, 480 });
				// Packed as group and id; for this value the lookup below splits it into group 3
				// and id 196608.
				backdrop.imageRef = 50528256;
				
				// the resource id keeps the group in the top byte
				Image image = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(backdrop.imageRef >> 24, backdrop.imageRef & 0xffffff));
				// The tile size comes from the backdrop image itself.
				backdrop.tileWidth = image.getWidth();
				backdrop.tileHeight = image.getHeight();
				
				int[] backdropData = { 50659328, 50790400, 50593792, 50724864 };

				Image cloudLeft = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(3, 327680));
				Image cloudTopRight = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(3, 458752));
				Image cloudBottomRight = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(3, 393216));
				// Cloud images sit in the corners: the left ones start at x 0, the right ones end
				// at x 800, and each lower image starts below the one above; with a top-right
				// image 200 wide and 90 high it starts at x 600 and the lower right one at y 90.
				int[][] cloudPositionArray = new int[][] { 
						{ 0, 0 }, { 800 - cloudTopRight.getWidth(), 0 }, { 0, cloudLeft.getHeight() }, { 800 - cloudBottomRight.getWidth(), cloudTopRight.getHeight() } };

				backdrop.imageIds = backdropData;
				backdrop.positions = cloudPositionArray;
				
				Image barImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 655360));
				try
				{
					((SettingsScreen) container).setButtonImages(50921472, 17432576, barImage.getWidth(), barImage.getHeight());
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
				
				((SettingsScreen) container).setBackdrop(backdrop);

				// The title is centred, (800 - width) >> 1, so a 400-wide title starts at x 200,
				// 46 pixels from the top.
				Animation titleAnimation = new Animation(16, false);
				
				titleHeight = 0;
				try
				{
					Image titleImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 524288));
					titleHeight = titleImage.getHeight();
					int[][] titleBounds = new int[][] { 
						{ 0, 0, titleImage.getWidth(), titleImage.getHeight() } 	
					};
					titleAnimation.setBounds(new int[] { 800 - titleImage.getWidth() >> 1, 46, titleImage.getWidth(), titleImage.getHeight() });
					titleAnimation.setFrames(17301504, titleBounds);
					titleAnimation.setFocusable(false);
				}
				catch (ArrayIndexOutOfBoundsException e){}

				container.add(titleAnimation);

				TiledBorder dialogBackdrop = new TiledBorder(6);
				// The dialog backdrop starts 40 pixels below the title; with a title 100 high that
				// is y 186.
				dialogBackdrop.setBounds(new int[] { 135, 46 + titleHeight + 40, 530, 200 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					dialogBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				dialogBackdrop.setFocusable(false);
				container.add(dialogBackdrop);
				
				// Buttons start 80 pixels further down, 266 in the same example, and the menu is
				// given the start button's vertical centre.
				int menuTop = 46 + titleHeight + 40 + 80;
				MenuItem startButton = new MenuItem(0, 26, (byte) 1, 0);
				startButton.setBounds(new int[] { 240, menuTop, 320, -1 });
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					startButton.setSkin(34537472, CommandHandler.largeButtonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					startButton.highlight = true;
					startButton.setFrame(0);
				}
				catch (Exception e){}
				((SettingsScreen) container).setMenuTop(menuTop + startButton.height / 2);
				container.add(startButton);
				
				// The exit dialog (id 24) is built here and kept in exitDialog for group 0 command
				// 4.
				exitDialog = new Container(24, this);
				exitDialog.setBounds(new int[] { 133, 120, 533, 240 });
				TiledBorder exitBackdrop = new TiledBorder(6);
				exitBackdrop.setBounds(new int[] { 0, 0, 533, 240 });
				try
				{
					exitBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				exitBackdrop.setFocusable(false);
				exitDialog.add(exitBackdrop);
				
				Label msg = new Label();
				msg.textId = 278;
				msg.setFont(0);
				msg.color = 0;
				msg.anchor = 14;
				msg.setBounds(new int[] { 66, 10, 399, 160 });
				msg.setFocusable(false);
				exitDialog.add(msg);
				
				MenuItem yesButton = new MenuItem(0, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					yesButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					// Yes and no sit at x 38 and 304 of the 533 by 240 dialog, a quarter of a
					// button height above its bottom edge: with a height of 48 both start at y
					// 180.
					yesButton.setBounds(new int[] { 38, 240 - yesButton.height * 5 / 4, 190, yesButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				MenuItem noButton = new MenuItem(1, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					noButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					noButton.setBounds(new int[] { 304, 240 - noButton.height * 5 / 4, 190, noButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				exitDialog.add(yesButton);
				exitDialog.add(noButton);
				return;
			}
			// Game screen; the menu must already be built because its backdrop is shared.
			case 1:
			{
				GameScreen2 game = (GameScreen2) container;
				game.setBackdrop(menu.getBackdrop());
				
				try
				{
					game.setShadeImage(50921472);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				game.enemyImage = new Animation(-1, false);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					game.enemyImage.setFrames(34078720, ImageRegistry.decode(ImageRegistry.read(589824)));
				}
				catch (Exception e){}
				
				// The pause button and its touch area share the bottom-right corner.
				MenuItem pauseButton = new MenuItem(0, -1, (byte) 0, 0);
				Image image = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
				try
				{
					pauseButton.setSkin(33619968, CommandHandler.iconSkin, (byte) 2, image.getWidth(), image.getHeight());
				}
				catch (Exception e){}
				pauseButton.setBounds(new int[] { 800 - pauseButton.width, 480 - pauseButton.height, pauseButton.width, pauseButton.height });
				pauseButton.setTouchArea(new int[] { 800 - pauseButton.width, 480 - pauseButton.height, pauseButton.width, pauseButton.height });
				container.add(pauseButton);
				
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
					game.setTileset(70909952, ImageRegistry.decode(ImageRegistry.read(3866624)));
				}
				catch (Exception e){}
				try
				{
					game.setHudImages(67239936, 67960832, 67895296);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				// Parts of the info, hint, message, level-end and pause dialogs are built here and
				// handed to the game screen's setters.
				TiledBorder infoBackdrop = new TiledBorder(7);
				infoBackdrop.setBounds(new int[] { 0, 0, 540, 450 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					infoBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				infoBackdrop.setFocusable(false);
				
				MenuItem infoButton = new MenuItem(16, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					infoButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					infoButton.setBounds(new int[] { 175, 450 - infoButton.height - 23, 190, infoButton.height });
					infoButton.highlight = true;
					infoButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label infoTitle = new Label();
				infoTitle.setFont(0);
				infoTitle.textId = 68;
				infoTitle.color = 0;
				infoTitle.anchor = 4;
				// The title starts half a font 0 line down and is two lines high.
				infoTitle.setBounds(new int[] { 0, BitmapFont.getInstance(-1).getHeight(0) / 2, 540, BitmapFont.getInstance(-1).getHeight(0) << 1 });
				infoTitle.setFocusable(false);
				
				Label infoLeft = new Label();
				infoLeft.setFont(1);
				infoLeft.textId = 69;
				infoLeft.color = 0;
				infoLeft.setBounds(new int[] { 63, 95 - BitmapFont.getInstance(-1).getHeight(1) * 5 / 2, 130, BitmapFont.getInstance(-1).getHeight(1) * 5 / 2 });
				infoLeft.setFocusable(false);
				
				Label infoRight = new Label();
				infoRight.setFont(1);
				infoRight.textId = 70;
				infoRight.color = 0;
				infoRight.anchor = 2;
				infoRight.setBounds(new int[] { 184, 95 - BitmapFont.getInstance(-1).getHeight(1) * 5 / 2, 330, BitmapFont.getInstance(-1).getHeight(1) * 5 / 2 });
				infoRight.setFocusable(false);
				
				game.setInfoDialog(infoBackdrop, infoButton, infoTitle, infoLeft, infoRight);
				
				TiledBorder hintBackdrop = new TiledBorder(8);
				hintBackdrop.setBounds(new int[] { 0, 0, 452, 436 });
				try
				{
					hintBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				hintBackdrop.setFocusable(false);
				
				MenuItem hintButton = new MenuItem(20, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					hintButton.setSkin(34537472, CommandHandler.iconSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					hintButton.highlight = true;
					hintButton.setFrame(0);
					hintButton.setBounds(new int[] { 131, 436 - hintButton.height - 23, 190, hintButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label hintText = new Label();
				hintText.setFont(0);
				hintText.textId = 78;
				hintText.color = 0;
				hintText.anchor = 4;
				hintText.setBounds(new int[] { 56, BitmapFont.getInstance(-1).getHeight(0) / 2, 339, BitmapFont.getInstance(-1).getHeight(0) * 5 / 2 });
				hintText.setFocusable(false);
				
				TiledBorder messageBackdrop = new TiledBorder(8);
				messageBackdrop.setBounds(new int[] { 0, 0, 470, 430 });
				try
				{
					messageBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				messageBackdrop.setFocusable(false);
				
				MenuItem messageItem = new MenuItem(20, -1, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					messageItem.setSkin(34537472, CommandHandler.largeButtonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					messageItem.setBounds(new int[] { 0, 0, 400, messageItem.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				game.setMessageBox(messageBackdrop, messageItem);
				game.setHintDialog(hintBackdrop, hintButton, hintText);
				
				// The game's button template is sized from a group 4 image.
				Image counterImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 4784128));
				game.buttonTemplate.setSkin(71892992, CommandHandler.itemSkin, (byte) 3, counterImage.getWidth(), counterImage.getHeight());
				game.buttonTemplate.setBounds(new int[] { 0, 0, game.buttonTemplate.width, game.buttonTemplate.height });
				
				Animation effect = new Animation(-1, false);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
					effect.setFrames(71106560, ImageRegistry.decode(ImageRegistry.read(4063232)));
				}
				catch (Exception e){}
				
				Animation flash = new Animation(-1, false);
				try
				{
					Image flashImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 3473408));
					// The flash image holds two frames stacked vertically, each half its height.
					flash.setFrames(70582272, new int[][] { { 0, 0, flashImage.getWidth(), flashImage.getHeight() / 2 }, { 0, flashImage.getHeight() / 2, flashImage.getWidth(), flashImage.getHeight() / 2 } });
				}
				catch (Exception e){}
				
				game.setEffects(effect, (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 3932160)), flash);
				
				try
				{
					game.setMarkerImage(71761920);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				try
				{
					game.setFrameImage(34013184);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				TiledBorder endBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					endBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				endBackdrop.setBounds(new int[] { 0, 0, 540, 480 });
				
				MenuItem endButton = new MenuItem(33, 10, (byte) 1, 1);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					endButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					endButton.setBounds(new int[] { 175, 480 - endButton.height * 3 / 2, 190, endButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				endBackdrop.setFocusable(false);
				game.setLevelEndDialog(endBackdrop, endButton);
				
				TiledBorder pauseBackdrop = new TiledBorder(-1);
				try
				{
					pauseBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				pauseBackdrop.setFocusable(false);
				pauseBackdrop.setBounds(new int[] { 0, 0, 533, 240 });
				
				MenuItem resumeButton = new MenuItem(20, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
					resumeButton.setSkin(33619968, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					resumeButton.setBounds(new int[] { 533 - resumeButton.width * 11 / 10, 240 - resumeButton.height * 11 / 10, resumeButton.width, resumeButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				resumeButton.setFocusable(false);
				game.setPauseDialog(pauseBackdrop, resumeButton);
				
				// Reward dialog: its text starts a quarter button height down and ends seven
				// quarters above the bottom; with a 48-high button the text spans y 12 to 164 and
				// the button starts at 176.
				Container rewardDialog = new Container(19, gamePanel);
				rewardDialog.setBounds(new int[] { 0, 0, 396, 236 });
				TiledBorder rewardBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					rewardBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				rewardBackdrop.centerImage = 34603008;
				rewardBackdrop.setBounds(new int[] { 0, 0, 396, 236 });
				rewardBackdrop.setFocusable(false);
				rewardDialog.add(rewardBackdrop);
				
				MenuItem rewardButton = new MenuItem(32, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					rewardButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					rewardButton.highlight = true;
					rewardButton.setFrame(0);
					rewardButton.setBounds(new int[] { 103, 236 - rewardButton.height * 5 / 4, 190, rewardButton.height });
					rewardButton.setTouchArea(new int[] { 0, 0, 396, 236 });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label rewardText = new Label();
				rewardText.setFont(1);
				rewardText.anchor = 2;
				rewardText.setBounds(new int[] { 4, rewardButton.height / 4, 388, 236 - rewardButton.height * 7 / 4 });
				rewardText.setFocusable(false);
				rewardText.color = 0;
				rewardDialog.add(rewardText);
				rewardDialog.add(rewardButton);
				game.setRewardDialog(rewardDialog);
				
				// The quit dialog (id 26) is answered by group 26 of handleCommand.
				Container quitDialog = new Container(26, this);
				quitDialog.setBounds(new int[] { 133, 120, 533, 240 });
				TiledBorder quitBackdrop = new TiledBorder(6);
				quitBackdrop.setBounds(new int[] { 0, 0, 533, 240 });
				try
				{
					quitBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				quitBackdrop.setFocusable(false);
				quitDialog.add(quitBackdrop);
				
				Label quitText = new Label();
				quitText.textId = 65;
				quitText.setFont(0);
				quitText.color = 0;
				quitText.anchor = 14;
				quitText.setBounds(new int[] { 66, 10, 399, 160 });
				quitText.setFocusable(false);
				quitDialog.add(quitText);
				
				MenuItem quitYes = new MenuItem(0, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					quitYes.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					quitYes.setBounds(new int[] { 38, 240 - quitYes.height * 5 / 4, 190, quitYes.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				MenuItem quitNo = new MenuItem(1, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					quitNo.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					quitNo.setBounds(new int[] { 304, 240 - quitNo.height * 5 / 4, 190, quitNo.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				quitDialog.add(quitYes);
				quitDialog.add(quitNo);
				game.setQuitDialog(quitDialog);
				
				game.shieldEffect = new Animation(-1, true);
				game.shieldEffect.frameDelay = 120;
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[4]);
					game.shieldEffect.setFrames(72089600, ImageRegistry.decode(ImageRegistry.read(5046272)));
				}
				catch (Exception e){}
				
				// The info panel covers the screen and is kept in infoPanel for group 1 command
				// 20.
				infoPanel = new Container(18, this);
				infoPanel.setBounds(new int[] { 0, 0, 800, 480 });
				TiledBorder infoPanelBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					infoPanelBackdrop.setBounds(new int[] { 202, 142, 396, 196 });
					infoPanelBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				infoPanelBackdrop.setFocusable(false);
				infoPanel.add(infoPanelBackdrop);
				
				MenuItem nextButton = new MenuItem(32, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					nextButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					nextButton.setBounds(new int[] { 305, 338 - nextButton.height * 5 / 4, 190, nextButton.height });
					nextButton.setTouchArea(new int[] { 202, 142, 396, 196 });
					nextButton.highlight = true;
					nextButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label nextText = new Label();
				nextText.setFont(1);
				nextText.textId = 293;
				nextText.anchor = 2;
				nextText.color = 0;
				nextText.setBounds(new int[] { 206, 142 + nextButton.height / 4, 388, 196 - nextButton.height * 7 / 4 });
				nextText.setFocusable(false);
				infoPanel.add(nextText);
				infoPanel.add(nextButton);
				// Set after add, so whatever parent add assigned is replaced by the game screen;
				// the button's command 32 matches group 1 command 32.
				nextButton.parent = gamePanel;
				return;
			}
			// Level map.
			case 2:
			{
				MapScreen map = (MapScreen) container;
				// The start dialog has the map screen, not this class, in the handler position.
				Container startDialog = new Container(279, levelPanel);
				startDialog.setBounds(new int[] { 0, 0, 800, 480 });
				TiledBorder startBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					startBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				startBackdrop.setFocusable(false);
				startDialog.add(startBackdrop);
				
				MenuItem startButton = new MenuItem(0, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					startButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					startButton.highlight = true;
					startButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				startDialog.add(startButton);
				map.setStartDialog(startDialog);
				
				Container infoDialog = new Container(20, levelPanel);
				infoDialog.setBounds(new int[] { 0, 0, 396, 236 });
				TiledBorder infoBackdrop = new TiledBorder(-1);
				try
				{
					infoBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				infoBackdrop.centerImage = 34603008;
				infoBackdrop.setBounds(new int[] { 0, 0, 396, 236 });
				infoBackdrop.setFocusable(false);
				infoDialog.add(infoBackdrop);
				
				MenuItem infoButton = new MenuItem(258, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					infoButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					infoButton.highlight = true;
					infoButton.setFrame(0);
					infoButton.setBounds(new int[] { 103, 236 - infoButton.height * 5 / 4, 190, infoButton.height });
					infoButton.setTouchArea(new int[] { 0, 0, 396, 236 });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label infoText = new Label();
				infoText.setFont(1);
				infoText.anchor = 2;
				infoText.setBounds(new int[] { 4, infoButton.height / 4, 388, 236 - infoButton.height * 7 / 4 });
				infoText.setFocusable(false);
				infoText.color = 0;
				infoDialog.add(infoText);
				infoDialog.add(infoButton);
				map.setInfoDialog(infoDialog);
				
				map.setProgress(Settings.mapProgress);
				// Each data block is read in its own try, so one missing block does not stop the
				// others.
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[6]);
					map.setPathData(ImageRegistry.read(1048576));
				}
				catch (Exception e){}
				try
				{
					map.setNodeData(ImageRegistry.read(917504));
				}
				catch (Exception e){}
				try
				{
					map.setTileData(ImageRegistry.read(0));
				}
				catch (Exception e){}
				try
				{
					map.setDecorData(ImageRegistry.read(65536));
				}
				catch (Exception e){}
				map.setMarkerImage(102301696);
				
				Animation flag = new Animation(-1, false);
				flag.looping = false;
				try
				{
					flag.setFrames(101908480, ImageRegistry.decode(ImageRegistry.read(1310720)));
				}
				catch (Exception e){}
				map.setFlagAnimation(flag);
				map.layoutNodes();
				
				MenuItem counter = new MenuItem(-1, -1, (byte) 0, 0);
				// The counter uses a group 6 image, so group 6 must be loaded before the map is
				// built, as state 18 ensures.
				Image counterImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(6, 1376256));
				counter.setSkin(102039552, CommandHandler.counterSkin, (byte) 5, counterImage.getWidth(), counterImage.getHeight());
				map.setCounter(counter);
				map.resetLayout();
				map.updateLabels();
				
				MenuItem title = new MenuItem(-1, -1, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					title.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					title.setBounds(new int[] { 0, 0, 580, title.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				map.setTitle(title);
				
				// The saved-game prompt (id 27) is kept in savedGamePrompt; state 18 shows it over
				// the map and group 27 answers it.
				savedGamePrompt = new Container(27, this);
				savedGamePrompt.setBounds(new int[] { 133, 120, 533, 240 });
				TiledBorder promptBackdrop = new TiledBorder(-1);
				promptBackdrop.setBounds(new int[] { 0, 0, 533, 240 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					promptBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				promptBackdrop.setFocusable(false);
				savedGamePrompt.add(promptBackdrop);
				
				Label promptText = new Label();
				promptText.textId = 67;
				promptText.setFont(0);
				promptText.color = 0;
				promptText.anchor = 14;
				promptText.setFocusable(false);
				promptText.setBounds(new int[] { 66, 10, 399, 160 });
				savedGamePrompt.add(promptText);
				
				MenuItem yesButton = new MenuItem(0, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					yesButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					yesButton.setBounds(new int[] { 38, 240 - yesButton.height * 5 / 4, 190, yesButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				MenuItem noButton = new MenuItem(1, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					noButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					noButton.setBounds(new int[] { 304, 240 - noButton.height * 5 / 4, 190, noButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				savedGamePrompt.add(yesButton);
				savedGamePrompt.add(noButton);
				return;
			}
			// Item shop.
			case 3:
			{
				TiledBorder background = new TiledBorder(6);
				background.setBounds(new int[] { 0, 0, 800, 480 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					background.setSkin(34471936, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				background.setFocusable(false);
				container.add(background);
				
				MenuItem buyButton = new MenuItem(0, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 262144));
					buyButton.setSkin(33816576, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
				}
				catch (ArrayIndexOutOfBoundsException e){}
				// The buy button's right edge is at 664 and its bottom at 452; the help button
				// below starts two of its own widths left of 649.
				buyButton.setBounds(new int[] { 664 - buyButton.width, 452 - buyButton.height, buyButton.width, buyButton.height });
				container.add(buyButton);
				
				MenuItem backButton = new MenuItem(1, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
					backButton.setSkin(33619968, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
				}
				catch (ArrayIndexOutOfBoundsException e){}
				backButton.setBounds(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width, backButton.height });
				backButton.setTouchArea(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width * 11 / 10, backButton.height * 11 / 10 });
				container.add(backButton);
				
				MenuItem helpButton = new MenuItem(153, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 131072));
					helpButton.setSkin(33685504, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
				}
				catch (ArrayIndexOutOfBoundsException e){}
				helpButton.setBounds(new int[] { 649 - (helpButton.width << 1), 452 - helpButton.height, helpButton.width, helpButton.height });
				container.add(helpButton);
				
				// The help button reports to the board screen instead of to this class.
				BoardScreen board = (BoardScreen) container;
				helpButton.inputListener = board;
				
				// Buy and info templates are copied into every slot; (100 - height) >> 1 centres
				// them in a 100-high slot, so a 40-high button sits at y 30.
				MenuItem buyTemplate = new MenuItem(-1, -1, (byte) 1, 0);
				buyTemplate.setText("1");
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					buyTemplate.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					buyTemplate.setBounds(new int[] { 259, 100 - buyTemplate.height >> 1, 130, buyTemplate.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				MenuItem infoTemplate = new MenuItem(-1, 91, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					infoTemplate.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					infoTemplate.setBounds(new int[] { 404, 100 - infoTemplate.height >> 1, 130, infoTemplate.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				try
				{
					board.coinImage = 69337088;
				}
				catch (Exception e){}
				try
				{
					board.slotImage = 68943872;
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				// 25 single items followed by 4 packs
				board.slots = new Lane[29];
				// All 29 slots get the same 205 by 100 size at the origin.
				for (int index = -1; ++index < 25; )
				{
					board.slots[index] = new Lane(index, board);
					board.slots[index].itemHeight = 100;
					board.slots[index].setBounds(new int[] { 0, 0, 205, 100 });
				}
				for (int index = 24; ++index < 29; )
				{
					board.slots[index] = new Lane(index, board);
					board.slots[index].itemHeight = 100;
					board.slots[index].setBounds(new int[] { 0, 0, 205, 100 });
				}
				
				// Single items use index << 1 for buy and the next odd number for info, so slot 7
				// gets 14 and 15.
				for (int index = -1; ++index < 25; )
				{
					board.slots[index].add(new MenuItem(buyTemplate, index << 1, -1, (byte) 1));
					board.slots[index].add(new MenuItem(infoTemplate, (index << 1) + 1, 91, (byte) 1));
				}
				// Packs set bit 0x10000 on the same scheme: pack 2 (slot 27) gets 0x10004 and
				// 0x10005, which never collide with item ids.
				for (int index = 24; ++index < 29; )
				{
					int pack = index - 25;
					board.slots[index].add(new MenuItem(buyTemplate, 0x10000 | pack << 1, -1, (byte) 1));
					board.slots[index].add(new MenuItem(infoTemplate, 0x10000 | (pack << 1) + 1, 91, (byte) 1));
				}
				
				// Icons reuse the frames of gamePanel.enemyImage, which is why the game screen
				// must be built first.
				Animation itemIcons = new Animation(gamePanel.enemyImage, -1);
				board.itemIcons = itemIcons;
				for (int index = -1; ++index < 25; )
				{
					Animation icon = new Animation(itemIcons, -1);
					icon.setPosition(7, (100 - icon.height) / 2);
					board.slots[index].setIcon(icon, index);
					// Item prices come from column 0 of itemCosts, drawn with the coin image.
					board.slots[index].setPrice(CommandHandler.itemCosts[index][0], board.coinImage, 159, 127);
				}
				
				Animation packIcons = new Animation(gamePanel.enemyImage, -1);
				board.packIcons = packIcons;
				for (int index = 24; ++index < 29; )
				{
					Animation icon = new Animation(packIcons, -1);
					icon.setPosition(7, (100 - icon.height) / 2);
					board.slots[index].setIcon(icon, index);
					// Pack prices are half of packCosts with integer division, so costs of 500 and
					// 501 both show 250.
					board.slots[index].setPrice(CommandHandler.packCosts[index - 25] / 2, board.coinImage, 159, 127);
				}
				
				// Confirm dialog (id 22) handled by the board screen, laid out like the reward
				// dialog.
				Container confirmDialog = new Container(22, boardScreen);
				confirmDialog.setBounds(new int[] { 0, 0, 396, 236 });
				TiledBorder confirmBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					confirmBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				confirmBackdrop.centerImage = 34603008;
				confirmBackdrop.setBounds(new int[] { 0, 0, 396, 236 });
				confirmBackdrop.setFocusable(false);
				confirmDialog.add(confirmBackdrop);
				
				MenuItem confirmButton = new MenuItem(256, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					confirmButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					confirmButton.highlight = true;
					confirmButton.setFrame(0);
					confirmButton.setBounds(new int[] { 103, 236 - confirmButton.height * 5 / 4, 190, confirmButton.height });
					confirmButton.setTouchArea(new int[] { 0, 0, 396, 236 });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label confirmText = new Label();
				confirmText.setFont(1);
				confirmText.anchor = 2;
				confirmText.setBounds(new int[] { 4, confirmButton.height / 4, 388, 236 - confirmButton.height * 7 / 4 });
				confirmText.setFocusable(false);
				confirmDialog.add(confirmText);
				confirmDialog.add(confirmButton);
				board.confirmDialog = confirmDialog;
				return;
			}
			// Unit shop.
			case 5:
			{
				TiledBorder background = new TiledBorder(6);
				background.setBounds(new int[] { 0, 0, 800, 480 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					background.setSkin(34471936, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				background.setFocusable(false);
				container.add(background);
				
				BattleScreen shop = (BattleScreen) container;
				try
				{
					shop.headerIconId = 69337088;
				}
				catch (Exception e){}
				
				// One cell per entry of shop.cells with command 0x10000 | index, so cell 3 reports
				// 0x10003; cells are selectable but never take focus, and each reports to the
				// shop.
				for (int index = -1; ++index < shop.cells.length; )
				{
					shop.cells[index] = new MenuItem(0x10000 | index, -1, (byte) 0, 0);
					shop.cells[index].setBounds(new int[] { 0, 0, 30, 30 });
					shop.cells[index].setFocusable(false);
					shop.cells[index].setSelectable(true);
					shop.add(shop.cells[index]);
					shop.cells[index].inputListener = shop;
				}
				
				MenuItem buyButton = new MenuItem(0, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 196608));
					buyButton.setSkin(33751040, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					buyButton.setBounds(new int[] { 664 - buyButton.width, 452 - buyButton.height, buyButton.width, buyButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(buyButton);
				
				MenuItem backButton = new MenuItem(1, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
					backButton.setSkin(33619968, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					backButton.setBounds(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width, backButton.height });
					backButton.setTouchArea(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width * 11 / 10, backButton.height * 11 / 10 });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(backButton);
				
				MenuItem helpButton = new MenuItem(153, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 131072));
					helpButton.setSkin(33685504, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					helpButton.setBounds(new int[] { 649 - (helpButton.width << 1), 452 - helpButton.height, helpButton.width, helpButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(helpButton);
				helpButton.inputListener = shop;
				
				// Quantity templates 1, 5 and 10 sit at x 246, 347 and 448 of each lane, centred
				// in its 100-pixel height.
				MenuItem oneTemplate = new MenuItem(-1, -1, (byte) 1, 0);
				oneTemplate.setText("1");
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					oneTemplate.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					oneTemplate.setBounds(new int[] { 246, (100 - oneTemplate.height) / 2, 86, oneTemplate.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				MenuItem fiveTemplate = new MenuItem(-1, -1, (byte) 1, 0);
				fiveTemplate.setText("5");
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					fiveTemplate.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					fiveTemplate.setBounds(new int[] { 347, (100 - fiveTemplate.height) / 2, 86, fiveTemplate.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				MenuItem tenTemplate = new MenuItem(-1, -1, (byte) 1, 0);
				tenTemplate.setText("10");
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					tenTemplate.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					tenTemplate.setBounds(new int[] { 448, (100 - tenTemplate.height) / 2, 86, tenTemplate.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				try
				{
					Image cellImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(4, 4587520));
					int width = cellImage.getWidth();
					int height = cellImage.getHeight();
					shop.backgroundId = 71696384;
					for (int index = -1; ++index < shop.cells.length; )
						shop.cells[index].setSkin(shop.backgroundId, new byte[] { 0, 0, 0, 0 }, (byte) 1, width, height);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				try
				{
					shop.iconId = 68943872;
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				// Each of the 5 lanes gets three buttons with ids index * 3, +1 and +2, so lane 2
				// gets 6, 7 and 8.
				for (int index = -1; ++index < 5; )
				{
					shop.lanes[index].add(new MenuItem(oneTemplate, index * 3, -1, (byte) 1));
					shop.lanes[index].add(new MenuItem(fiveTemplate, index * 3 + 1, -1, (byte) 1));
					shop.lanes[index].add(new MenuItem(tenTemplate, index * 3 + 2, -1, (byte) 1));
				}
				
				// Lane icons and prices are items 16 to 20: lane 0 shows item 16 priced from
				// itemCosts[16][0].
				Animation icons = new Animation(gamePanel.enemyImage, -1);
				shop.info = icons;
				for (int index = -1; ++index < 5; )
				{
					Animation icon = new Animation(icons, -1);
					icon.setPosition((100 - icon.width) / 2, (100 - icon.height) / 2);
					shop.lanes[index].setIcon(icon, index + 16);
					shop.lanes[index].setPrice(CommandHandler.itemCosts[index + 16][0], shop.headerIconId, 144, 112);
				}
				return;
			}
			// Result table.
			case 8:
			{
				LevelTable table = (LevelTable) container;
				Animation iconAnimation = new Animation(-1, false);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					iconAnimation.setFrames(34078720, ImageRegistry.decode(ImageRegistry.read(589824)));
				}
				catch (Exception e){}
				table.setIconAnimation(iconAnimation);
				table.setCoinImage(102563840);
				
				TiledBorder backdrop = new TiledBorder(-1);
				backdrop.setBounds(new int[] { 0, 0, 800, 480 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					backdrop.setSkin(34471936, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				backdrop.setFocusable(false);
				container.add(backdrop);
				
				MenuItem backButton = new MenuItem(0, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
					backButton.setSkin(33619968, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					backButton.setBounds(new int[] { 800 - backButton.width * 21 / 20, 480 - backButton.height * 21 / 20, backButton.width, backButton.height });
					backButton.setTouchArea(new int[] { 800 - backButton.width * 21 / 20, 480 - backButton.height * 21 / 20, backButton.width * 21 / 20, backButton.height * 21 / 20 });
					backButton.highlight = true;
					backButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(backButton);
				
				MenuItem caption = new MenuItem(0, -1, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(6, 1441792));
					caption.setSkin(102105088, CommandHandler.labelSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					caption.setBounds(new int[] { 0, 0, 180, caption.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Animation upgradeAnimation = new Animation(-1, true);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[6]);
					upgradeAnimation.setFrames(102694912, ImageRegistry.decode(ImageRegistry.read(2097152)));
					upgradeAnimation.frameDelay = 100;
				}
				catch (Exception e){}
				table.setUpgradeAnimation(upgradeAnimation);
				// Upgrade levels are loaded before the rows are laid out and refreshed, so the
				// table starts with the stored levels.
				LevelTable.loadUpgradeLevels(Settings.upgradeLevels);
				table.setCaption(caption);
				table.layoutRows();
				table.resetSelection();
				table.refresh();
				
				// Confirm dialog (id 23) handled by the table.
				Container confirmDialog = new Container(23, resultPanel);
				confirmDialog.setBounds(new int[] { 0, 0, 396, 236 });
				TiledBorder confirmBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					confirmBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				confirmBackdrop.centerImage = 34603008;
				confirmBackdrop.setBounds(new int[] { 0, 0, 396, 236 });
				confirmBackdrop.setFocusable(false);
				confirmDialog.add(confirmBackdrop);
				
				MenuItem confirmButton = new MenuItem(256, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					confirmButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					confirmButton.highlight = true;
					confirmButton.setFrame(0);
					confirmButton.setBounds(new int[] { 103, 236 - confirmButton.height * 5 / 4, 190, confirmButton.height });
					confirmButton.setTouchArea(new int[] { 0, 0, 396, 236 });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				Label confirmText = new Label();
				confirmText.setFont(1);
				confirmText.anchor = 2;
				confirmText.setFocusable(false);
				confirmText.setBounds(new int[] { 4, confirmButton.height / 4, 388, 236 - confirmButton.height * 7 / 4 });
				confirmDialog.add(confirmText);
				confirmDialog.add(confirmButton);
				table.setConfirmDialog(confirmDialog);
				return;
			}
			// Level menu.
			case 9:
			{
				// Info dialog (id 18) handled by the level menu; the same reference is assigned
				// again at the end.
				Container infoDialog = new Container(18, scrollPanel);
				infoDialog.setBounds(new int[] { 0, 0, 800, 480 });
				TiledBorder infoBackdrop = new TiledBorder(-1);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					infoBackdrop.setSkin(34340864, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(851968)));
				}
				catch (Exception e){}
				infoBackdrop.setFocusable(false);
				infoDialog.add(infoBackdrop);
				
				MenuItem closeButton = new MenuItem(0, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					closeButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					closeButton.setBounds(new int[] { 103, 236 - closeButton.height * 5 / 4, 190, closeButton.height });
					closeButton.setTouchArea(new int[] { 0, 0, 396, 236 });
					closeButton.highlight = true;
					closeButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				infoDialog.add(closeButton);
				
				LevelMenu levelMenu = (LevelMenu) container;
				levelMenu.panel = infoDialog;
				
				TiledBorder backdrop = new TiledBorder(-1);
				backdrop.setBounds(new int[] { 0, 0, 800, 480 });
				try
				{
					backdrop.setSkin(34471936, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				container.add(backdrop);
				
				MenuItem backButton = new MenuItem(0, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
					backButton.setSkin(33619968, CommandHandler.iconSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					backButton.setBounds(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width, backButton.height });
					backButton.setTouchArea(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width * 11 / 10, backButton.height * 11 / 10 });
					backButton.highlight = true;
					backButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(backButton);
				
				Animation markers = new Animation(-1, false);
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[1]);
					markers.setFrames(17170432, ImageRegistry.decode(ImageRegistry.read(458752)));
				}
				catch (Exception e){}
				markers.looping = false;
				levelMenu.cursor = markers;
				// 15 rectangles: positions from levelPositions and sizes from the matching cursor
				// frame, so entry 3 takes frame 3's width and height.
				levelMenu.itemRects = new int[15][];
				for (int index = -1; ++index < 15; )
				{
					levelMenu.itemRects[index] = new int[] { CommandHandler.levelPositions[index][0], CommandHandler.levelPositions[index][1], markers.getFrameWidth(index), markers.getFrameHeight(index) };
				}
				LevelMenu.load(Settings.menuProgress);
				levelMenu.panel = infoDialog;
				return;
			}
			// Settings screen, with the option picker and reset dialog it opens.
			case 10:
			{
				TiledBorder backdrop = new TiledBorder(6);
				backdrop.setBounds(new int[] { 133, 0, 533, 480 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					backdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				backdrop.setFocusable(false);
				container.add(backdrop);
				
				// Title, picker, reset and OK rows stack up from the bottom: with 40-high buttons
				// they start at y 270, 320, 370 and 420, a step of 1.25 heights.
				MenuItem title = new MenuItem(-1, -1, (byte) 2, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					title.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					title.setBounds(new int[] { 245, 480 - title.height * 5 - 10, 310, title.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(title);
				
				MenuItem pickerButton = new MenuItem(1, 14, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					pickerButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					pickerButton.setBounds(new int[] { 245, 480 - pickerButton.height * 15 / 4 - 10, 310, pickerButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				MenuItem resetButton = new MenuItem(2, 15, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					resetButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					resetButton.setBounds(new int[] { 245, 480 - resetButton.height * 5 / 2 - 10, 310, resetButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				
				MenuItem okButton = new MenuItem(0, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					okButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					okButton.setBounds(new int[] { 305, 480 - okButton.height * 5 / 4 - 10, 190, okButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(pickerButton);
				container.add(resetButton);
				container.add(okButton);
				
				// listPanel is filled here; group 10 command 1 is the only place that opens it.
				listPanel.setBounds(new int[] { 44, 27, 711, 426 });
				TiledBorder pickerBackdrop = new TiledBorder(6);
				pickerBackdrop.setBounds(new int[] { 0, 0, 711, 426 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					pickerBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				pickerBackdrop.setFocusable(false);
				listPanel.add(pickerBackdrop);
				
				MenuItem valueItem = new MenuItem(-1, -1, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 589824));
					valueItem.setSkin(17367040, CommandHandler.arrowSkin, (byte) 1, menuImage.getWidth(), menuImage.getHeight());
					valueItem.setBounds(new int[] { 158, 142, 394, valueItem.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				valueItem.highlight = true;
				valueItem.setFrame(0);
				valueItem.setFocusable(false);
				listPanel.add(valueItem);
				// The picker's row height follows the value item's skin height.
				listPanel.setRowHeight(valueItem.height);
				
				MenuItem pickerOk = new MenuItem(0, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					pickerOk.setSkin(34537472, CommandHandler.iconSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					pickerOk.setBounds(new int[] { 82, 426 - pickerOk.height * 5 / 4, 190, pickerOk.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				MenuItem pickerCancel = new MenuItem(1, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					pickerCancel.setSkin(34537472, CommandHandler.iconSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					pickerCancel.setBounds(new int[] { 437, 426 - pickerCancel.height * 5 / 4, 190, pickerCancel.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				listPanel.add(pickerOk);
				listPanel.add(pickerCancel);
				
				// Four arrows with commands 2 to 5; left and right flank the value row at y 169,
				// centred on its height.
				MenuItem arrowUp = new MenuItem(2, -1, (byte) 0, 1);
				Image upImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 327680));
				arrowUp.setSkin(17104896, CommandHandler.arrowSkin, (byte) 2, upImage.getWidth(), upImage.getHeight());
				arrowUp.setBounds(new int[] { 0, 0, arrowUp.width, arrowUp.height });
				
				MenuItem arrowDown = new MenuItem(3, -1, (byte) 0, 1);
				Image downImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 0));
				arrowDown.setSkin(16777216, CommandHandler.arrowSkin, (byte) 2, downImage.getWidth(), downImage.getHeight());
				arrowDown.setBounds(new int[] { 0, 100, arrowDown.width, arrowDown.height });
				
				MenuItem arrowLeft = new MenuItem(4, -1, (byte) 0, 1);
				Image leftImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 131072));
				arrowLeft.setSkin(16908288, CommandHandler.arrowSkin, (byte) 2, leftImage.getWidth(), leftImage.getHeight());
				arrowLeft.setBounds(new int[] { 202 - arrowLeft.width * 5 / 4, 169 + (valueItem.height - arrowLeft.height) / 2, arrowLeft.width, arrowLeft.height });
				
				MenuItem arrowRight = new MenuItem(5, -1, (byte) 0, 1);
				Image rightImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1, 262144));
				arrowRight.setSkin(17039360, CommandHandler.arrowSkin, (byte) 2, rightImage.getWidth(), rightImage.getHeight());
				arrowRight.setBounds(new int[] { 596 + arrowRight.width / 4, 169 + (valueItem.height - arrowRight.height) / 2, arrowRight.width, arrowRight.height });
				
				listPanel.setArrows(arrowUp, arrowDown, arrowLeft, arrowRight);
				
				// Reset dialog (id 25), answered by group 25.
				resetDialog = new Container(25, this);
				resetDialog.setBounds(new int[] { 133, 120, 533, 240 });
				TiledBorder resetBackdrop = new TiledBorder(-1);
				resetBackdrop.setBounds(new int[] { 0, 0, 533, 240 });
				try
				{
					resetBackdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				resetBackdrop.setFocusable(false);
				resetDialog.add(resetBackdrop);
				
				Label resetText = new Label();
				resetText.textId = 45;
				resetText.setFont(0);
				resetText.color = 0;
				resetText.anchor = 14;
				resetText.setBounds(new int[] { 66, 10, 399, 160 });
				resetText.setFocusable(false);
				resetDialog.add(resetText);
				
				MenuItem yesButton = new MenuItem(0, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					yesButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					yesButton.setBounds(new int[] { 38, 240 - yesButton.height * 5 / 4, 190, yesButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				MenuItem noButton = new MenuItem(1, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					noButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					noButton.setBounds(new int[] { 304, 240 - noButton.height * 5 / 4, 190, noButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				resetDialog.add(yesButton);
				resetDialog.add(noButton);
				return;
			}
			// Options dialog; children are added as backdrop, music, language and OK, the order
			// the handlers rely on when they read children 1 and 2.
			case 11:
			{
				TiledBorder backdrop = new TiledBorder(-1);
				backdrop.setBounds(new int[] { 140, 48, 520, 384 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					try
					{
						backdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
					}
					catch (Exception e){}
				}
				catch (ArrayIndexOutOfBoundsException e){}
				backdrop.setFocusable(false);
				container.add(backdrop);
				
				// top advances 1.25 button heights per row: with 40-high buttons music is at 78,
				// language at 128 and OK at 178. If the music skin fails, top stays at 28.
				int top = 28;
				MenuItem musicItem = new MenuItem(4, -1, (byte) 2, 0);
				musicItem.text = getString(34) + ":" + (musicSetting == 0 ? getString(280) : getString(35));
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					musicItem.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					top = 28 + musicItem.height * 5 / 4;
					musicItem.setBounds(new int[] { 250, top, 300, musicItem.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				// Option order matches musicSetting: 0 with string 280 when music is off, 1 with
				// string 35 when it is on.
				musicItem.addOption(getString(34) + ":" + getString(280));
				musicItem.addOption(getString(34) + ":" + getString(35));
				musicItem.setSelected(musicSetting);
				container.add(musicItem);
				// optionsDialog was assigned before this build, so the toggle reports to the
				// dialog itself.
				musicItem.inputListener = optionsDialog;
				
				// The language button carries the language index, which group 12 rewrites after a
				// change.
				MenuItem languageItem = new MenuItem(1, languageIndex, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					languageItem.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					top += languageItem.height * 5 / 4;
					languageItem.setBounds(new int[] { 250, top, 300, languageItem.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(languageItem);
				
				MenuItem okButton = new MenuItem(0, 10, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					okButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					int buttonTop = top + okButton.height * 5 / 4;
					okButton.setBounds(new int[] { 305, buttonTop, 190, okButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(okButton);
				return;
			}
			// Language panel.
			case 12:
			{
				TiledBorder backdrop = new TiledBorder(-1);
				backdrop.setBounds(new int[] { 140, 132, 520, 216 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					backdrop.setSkin(34209792, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				backdrop.setFocusable(false);
				container.add(backdrop);
				
				MenuItem languageList = new MenuItem(0, -1, (byte) 2, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					languageList.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					// the first strings are the language names
					for (int index = -1; ++index < CommandHandler.localeCodes.length; )
						languageList.addOption(getString(index));
					languageList.setSelected(languageIndex);
					languageList.setBounds(new int[] { 260, 132 + languageList.height / 4, 280, languageList.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(languageList);
				
				// OK is command 16 and cancel 17; group 12 treats 16 like 0, while 17 only closes
				// the panel.
				MenuItem okButton = new MenuItem(16, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					okButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					okButton.setBounds(new int[] { 175, 348 - languageList.height * 5 / 4, 190, languageList.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(okButton);
				
				MenuItem cancelButton = new MenuItem(17, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					cancelButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					cancelButton.setBounds(new int[] { 435, 348 - languageList.height * 5 / 4, 190, languageList.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(cancelButton);
				return;
			}
			// Pause overlay.
			case 14:
			{
				TiledBorder shade = new TiledBorder(-1);
				shade.setSkin(196608, null, null);
				shade.setBounds(new int[] { 0, 0, 800, 480 });
				shade.setFocusable(false);
				container.add(shade);
				
				// An invisible button over the whole screen sends command 0, so any touch ends the
				// pause through group 14.
				MenuItem touchArea = new MenuItem(0, -1, (byte) 0, 0);
				touchArea.setBounds(new int[] { 0, 0, 800, 480 });
				touchArea.invisible = true;
				container.add(touchArea);
				
				Label pauseText = new Label();
				pauseText.setBounds(new int[] { 0, 0, 800, 480 });
				pauseText.textId = 282;
				pauseText.setFont(0);
				pauseText.anchor = 4;
				pauseText.color = 0;
				pauseText.setFocusable(false);
				container.add(pauseText);
				return;
			}
			// Four help pages for the upgrade screen, with positions from helpLayout[page][item].
			case 21:
			{
				UpgradeScreen helpScreen = (UpgradeScreen) container;
				TiledBorder backdrop = new TiledBorder(-1);
				backdrop.setBounds(new int[] { 0, 0, 800, 480 });
				try
				{
					ImageRegistry.openArchive(CommandHandler.archiveNames[2]);
					backdrop.setSkin(34471936, CommandHandler.panelSkin, ImageRegistry.decode(ImageRegistry.read(720896)));
				}
				catch (Exception e){}
				backdrop.setFocusable(false);
				container.add(backdrop);
				
				MenuItem backButton = new MenuItem(0, -1, (byte) 0, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 65536));
					backButton.setSkin(33619968, CommandHandler.buttonSkin, (byte) 2, menuImage.getWidth(), menuImage.getHeight());
					backButton.setBounds(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width, backButton.height });
					backButton.setTouchArea(new int[] { 800 - backButton.width * 11 / 10, 480 - backButton.height * 11 / 10, backButton.width, backButton.height });
					backButton.highlight = true;
					backButton.setFrame(0);
				}
				catch (ArrayIndexOutOfBoundsException e){}
				// The readable area ends two thirds of a back-button height above the bottom; a
				// 60-high button gives 440.
				helpScreen.setBottom(480 - (backButton.height << 1) / 3);
				container.add(backButton);
				
				ImageRegistry.openArchive(CommandHandler.archiveNames[1]);
				
				Container page = new Container(-1, upgradeScreen);
				page.setBounds(new int[] { 0, 0, 800, 480 });
				page.setFocusable(false);
				// Text heights count lines of font 1 plus 8 pixels: (lineHeight + 8) << 1 is two
				// lines, so a 20-pixel font gives 56, while * 3 gives 84 and << 2 gives 112.
				int lineHeight = BitmapFont.getInstance(-1).getHeight(1);
				
				Animation picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(917504);
					picture.setFrames(17694720, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[0][0][0], CommandHandler.helpLayout[0][0][1]);
				page.add(picture);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(1048576);
					picture.setFrames(17825792, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[0][1][0], CommandHandler.helpLayout[0][1][1]);
				page.add(picture);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(851968);
					picture.setFrames(17629184, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[0][2][0], CommandHandler.helpLayout[0][2][1]);
				page.add(picture);
				
				Label text = new Label();
				text.setFont(1);
				text.textId = 93;
				text.setBounds(new int[] { CommandHandler.helpLayout[0][3][0], CommandHandler.helpLayout[0][3][1], 440, lineHeight + 8 << 1 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				
				text = new Label();
				text.setFont(1);
				text.textId = 274;
				text.setBounds(new int[] { CommandHandler.helpLayout[0][4][0], CommandHandler.helpLayout[0][4][1], 440, lineHeight + 8 << 1 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				
				text = new Label();
				text.setFont(1);
				text.textId = 102;
				text.setBounds(new int[] { CommandHandler.helpLayout[0][5][0], CommandHandler.helpLayout[0][5][1], 440, (lineHeight + 8) * 3 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				helpScreen.addPage(page);
				
				page = new Container(-1, upgradeScreen);
				page.setBounds(new int[] { 0, 0, 800, 480 });
				page.setFocusable(false);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(983040);
					picture.setFrames(17760256, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[1][0][0], CommandHandler.helpLayout[1][0][1]);
				page.add(picture);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(720896);
					picture.setFrames(17498112, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[1][1][0], CommandHandler.helpLayout[1][1][1]);
				page.add(picture);
				
				text = new Label();
				text.setFont(1);
				text.color = 1;
				text.textId = 110;
				text.setBounds(new int[] { CommandHandler.helpLayout[1][2][0], CommandHandler.helpLayout[1][2][1], 440, (lineHeight + 8) * 3 });
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				
				text = new Label();
				text.setFont(1);
				text.textId = 100;
				text.setBounds(new int[] { CommandHandler.helpLayout[1][3][0], CommandHandler.helpLayout[1][3][1], 440, lineHeight + 8 << 2 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				
				text = new Label();
				text.setFont(1);
				text.textId = 101;
				// Placed directly below the previous label, whose height was four such lines.
				text.setBounds(new int[] { CommandHandler.helpLayout[1][3][0], CommandHandler.helpLayout[1][3][1] + (lineHeight + 8 << 2), 440, lineHeight + 8 << 1 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				helpScreen.addPage(page);
				
				page = new Container(-1, upgradeScreen);
				page.setBounds(new int[] { 0, 0, 800, 480 });
				page.setFocusable(false);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(1179648);
					picture.setFrames(17956864, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[2][0][0], CommandHandler.helpLayout[2][0][1]);
				page.add(picture);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(786432);
					picture.setFrames(17563648, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[2][1][0], CommandHandler.helpLayout[2][1][1]);
				page.add(picture);
				
				picture = new Animation(-1, false);
				try
				{
					Image image = ImageRegistry.readImage(1114112);
					picture.setFrames(17891328, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
				}
				catch (Exception e){}
				picture.setPosition(CommandHandler.helpLayout[2][2][0], CommandHandler.helpLayout[2][2][1]);
				page.add(picture);
				
				text = new Label();
				text.setFont(1);
				text.textId = 99;
				text.color = 1;
				text.setBounds(new int[] { CommandHandler.helpLayout[2][3][0], CommandHandler.helpLayout[2][3][1], 440, (lineHeight + 8) * 3 });
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				
				text = new Label();
				text.setFont(1);
				text.textId = 98;
				text.setBounds(new int[] { CommandHandler.helpLayout[2][4][0], CommandHandler.helpLayout[2][4][1], 440, (lineHeight + 8) * 3 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				
				text = new Label();
				text.setFont(1);
				text.textId = 275;
				text.setBounds(new int[] { CommandHandler.helpLayout[2][5][0], CommandHandler.helpLayout[2][5][1], 440, lineHeight + 8 << 1 });
				text.color = 1;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				helpScreen.addPage(page);
				
				page = new Container(-1, upgradeScreen);
				page.setBounds(new int[] { 0, 0, 800, 480 });
				page.setFocusable(false);
				
				// The last page shows string 284, the text the player name is inserted into.
				text = new Label();
				text.setFont(1);
				text.textId = 284;
				text.setBounds(new int[] { CommandHandler.helpLayout[3][0][0], CommandHandler.helpLayout[3][0][1], 400, 240 });
				text.color = 0;
				text.anchor = 8;
				text.setFocusable(false);
				page.add(text);
				helpScreen.addPage(page);
				break;
			}
			// First-launch language prompt over a full-screen shade; group 33 reads the focused
			// list's selection.
			case 33:
			{
				TiledBorder shade = new TiledBorder(-1);
				shade.setSkin(196608, null, null);
				shade.setBounds(new int[] { 0, 0, 800, 480 });
				shade.setFocusable(false);
				container.add(shade);
				
				MenuItem languageList = new MenuItem(-1, -1, (byte) 2, 0);
				Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
				languageList.setBounds(new int[] { 250, 240, 300, -1 });
				languageList.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
				for (int index = -1; ++index < CommandHandler.localeCodes.length; )
					languageList.addOption(getString(index));
				container.add(languageList);
				return;
			}
			// Sound prompt with yes and no buttons below the centred question; group 34 answers
			// it.
			case 34:
			{
				TiledBorder shade = new TiledBorder(-1);
				shade.setSkin(196608, null, null);
				shade.setBounds(new int[] { 0, 0, 800, 480 });
				shade.setFocusable(false);
				container.add(shade);
				
				Label prompt = new Label();
				prompt.textId = 291;
				prompt.setFont(0);
				prompt.color = 0;
				prompt.anchor = 4;
				prompt.setBounds(new int[] { 0, 240 - BitmapFont.getInstance(-1).getHeight(0) * 3 / 2, 800, BitmapFont.getInstance(-1).getHeight(0) << 1 });
				prompt.setFocusable(false);
				container.add(prompt);
				
				MenuItem yesButton = new MenuItem(0, 12, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					yesButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					// Both buttons start a line and a half of font 0 below centre; with a font
					// height of 30 that is y 285.
					yesButton.setBounds(new int[] { 105, 240 + BitmapFont.getInstance(-1).getHeight(0) * 3 / 2, 190, yesButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				MenuItem noButton = new MenuItem(1, 13, (byte) 1, 0);
				try
				{
					Image menuImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(2, 983040));
					noButton.setSkin(34537472, CommandHandler.buttonSkin, (byte) 3, menuImage.getWidth(), menuImage.getHeight());
					noButton.setBounds(new int[] { 505, 240 + BitmapFont.getInstance(-1).getHeight(0) * 3 / 2, 190, noButton.height });
				}
				catch (ArrayIndexOutOfBoundsException e){}
				container.add(yesButton);
				container.add(noButton);
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Frees every group 6 resource, the group loaded for the map, then requests garbage
	 * collection.
	 */
	private static void unloadLevelImages()
	{
		for (int index = -1; ++index < CommandHandler.resourceTable[6].length; )
			ImageRegistry.unload(6, CommandHandler.resourceTable[6][index][1]);
		System.gc();
	}

	/**
	 * Frees groups 3, 4 and 5, the groups state 10 queues for a level, then requests garbage
	 * collection.
	 */
	private static void unloadGameImages()
	{
		for (int index = -1; ++index < CommandHandler.resourceTable[3].length; )
			ImageRegistry.unload(3, CommandHandler.resourceTable[3][index][1]);
		for (int index = -1; ++index < CommandHandler.resourceTable[4].length; )
			ImageRegistry.unload(4, CommandHandler.resourceTable[4][index][1]);
		for (int index = -1; ++index < CommandHandler.resourceTable[5].length; )
			ImageRegistry.unload(5, CommandHandler.resourceTable[5][index][1]);
		System.gc();
	}
}
