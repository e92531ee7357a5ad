/*
 * Runs the maze game's full-screen canvas. The constructor fills the shared Screen statics
 * (midlet, display, colors, a time-seeded random) before building the main menu and start screen,
 * then scans the bundled level packs into a selection menu. Paint, key, pointer and back-command
 * events are passed to whichever screen gameScreen holds, and are dropped while it is null. A
 * level is started from packIndex and levelIndex, which other classes in the package read and
 * change through the static accessors below.
 */
package myApp;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.FullScreenCanvas;
import unnamed.KeySetupScreen;
import unnamed.LevelLoader;
import unnamed.Menu;
import unnamed.Screen;

public final class MazeCanvas extends FullScreenCanvas implements CommandListener {
	private String title;
	private String author;
	private String website;
	public String helpText;
	public String aboutText;
	public String thanksText;

	public Menu mainMenu;

	public Menu levelPackMenu;
	private int levelIndex;
	private int reachedLevel;
	private int packIndex;

	public Screen gameScreen;
	private Command backCommand;

	public MazeCanvas(MyMidlet midlet) {
		Screen.midlet = midlet;
		midlet.frameDelay = 20;
		Screen.display = this;
		
		Screen.backgroundColor = 0xff000000;
		Screen.highlightColor = 0xffffffff;

		Screen.random = new Random();
		Screen.random.setSeed(System.currentTimeMillis());

		gameScreen = null;

		startOrientationSensor();

		// other initializations:
		title = "brick maze free";
		author = "sample games";
		website = "samplegames.example";

		aboutText = title + "\n" + "v1.1" + "\n" + "by " + author + "\n\n" + website;
		thanksText = "Thanks for playing\n" + title + ".\n" + "For more games visit " + website;
		helpText = title + " help:\n"
				+ "You are inside a maze and you have to get out. The maze contains doors, keys of different colors, buttons, boxes, etc. Use them with care. You can always restart the level if you got into a trap.";

		String[] key_names = { "up", "down", "left", "right", "select", "menu" };
		String[] menu_items = { "play game", "get full game", "controls config", "help", "about", "exit", };
		String[] menu_free_items = { "play game", "get full game", "controls config", "help", "about", };

		// When this returns true the menu uses the five-item list, which has no "exit" entry.
		if (isFormatterSupported()) {
			menu_items = menu_free_items;
		}

		mainMenu = new MainMenu(this, title, menu_items, key_names);

		StartMenu loading_screen = new StartMenu(this,true);
		
		// If probing succeeds the start screen gets the key labels; otherwise its onExit is called
		// straight away.
		if (KeySetupScreen.probeInputMode(key_names)) {
			loading_screen.setKeyLabels(key_names);
		}
		else {
			loading_screen.onExit();
		}

		loadLevelPacks();

	}

	private void loadLevelPacks() {
		// count the level packs:
		int i = 1;
		// Counts consecutive pack folders from 1 and stops at the first missing one, so a pack
		// after a gap is never found.
		while (Screen.resourceExists("/levels/" + i + "/")) {
			i++;
		}
		// The loop leaves i one past the last pack: with /levels/1/ and /levels/2/ present, i
		// stops at 3 and becomes 2.
		i--;

		// we now know how many level packs we have, so we load their names:
		String[] names = new String[i];
		for (int j = 0; j < i; j++) {
			names[j] = "level pack " + (j + 1);
			if (Screen.resourceExists("/levels/" + (j + 1) + "/name.txt")) {
				InputStream is = Class.class.getResourceAsStream("/levels/" + (j + 1) + "/name.txt");
				// The default name is kept only when name.txt is absent; otherwise the name is
				// rebuilt from the file's first line.
				names[j] = "";
				int ch;
				try {
					// Reading stops at end of stream or the first CR or LF. If a read throws, the
					// characters read so far stay as the name.
					while ((ch = is.read()) != -1 && ch != '\n' && ch != '\r') {
						names[j] = names[j] + (char) ch;
					}
				} catch (Exception e) {
				}
				try { is.close(); } catch (Exception e) {}
			}
		}

		levelPackMenu = new LevelSelect(this, "select level pack", names);
	}

	public final void selectLevel(int levelID) {
		levelIndex = levelID;
		startLevel();
	}

	private void startLevel() {
		// Pack 2, level 5 gives "/levels/2/5.txt".
		String filename = "/levels/" + (packIndex) + "/" + (levelIndex) + ".txt";
		LevelLoader game_level = new LevelLoader();

		game_level.load(filename, true);
		// A null grid means no level could be loaded, for example after the last one, so the
		// thanks text is shown instead of a game screen.
		if (game_level.levelGrid == null) {
			new InfoScreen(this, thanksText).show();
		}
		else {
			new GameScreen(this, game_level, levelIndex).show();
		}
	}

	public final void paint(Graphics g) {
		if (gameScreen != null) {
			// Screen size is refreshed on every paint, so screens always draw with the current
			// canvas dimensions.
			Screen.screenWidth = getWidth();
			Screen.screenHeight = getHeight();
			gameScreen.paint(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (gameScreen != null) {
			gameScreen.onKeyPressed(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		if (gameScreen != null) {
			gameScreen.onKeyReleased(keyCode);
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (gameScreen != null) {
			gameScreen.onPointerPressed(x, y);
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (gameScreen != null) {
			gameScreen.onPointerReleased(x, y);
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (gameScreen != null) {
			gameScreen.onPointerDragged(x, y);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// Only the back command is handled; any other command is ignored.
		if (c == backCommand) {
			if (gameScreen != null) {
				gameScreen.onBack();
			}
		}
	}

	public final void addBackCommand() {
		backCommand = new Command("Back", Command.BACK, 0);
		addCommand(backCommand);
		// Until this runs, commandAction gets no events and backCommand stays null.
		setCommandListener(this);
	}

	static String getControlsHelp(MazeCanvas canvas) {
		if (Screen.pointerEnabled) {
			return "Controls set: touch top left corner to open menu, touch elsewhere to make arrows appear, touch an arrow to move in the corresponding direction. Arrows dissappear in 1 second from last touch.";
		}
		else {
			return "Controls set: press up/down/left/right to move, press menu to open menu.";
		}
	}

	static int setPackIndex(MazeCanvas canvas, int i) {
		// The assignment expression returns the value just stored.
		return canvas.packIndex = i;
	}

	static int getPackIndex(MazeCanvas canvas) {
		return canvas.packIndex;
	}

	static int setReachedLevel(MazeCanvas canvas, int i) {
		return canvas.reachedLevel = i;
	}

	static int getReachedLevel(MazeCanvas canvas) {
		return canvas.reachedLevel;
	}

	static int nextLevelIndex(MazeCanvas canvas) {
		// Post-increment returns the old index and then advances it, so a value of 3 is returned
		// and the field becomes 4.
		return canvas.levelIndex++;
	}

	static int getLevelIndex(MazeCanvas canvas) {
		return canvas.levelIndex;
	}

	static void startCurrentLevel(MazeCanvas canvas) {
		canvas.startLevel();
	}
}
