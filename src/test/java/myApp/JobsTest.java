/*
 * Runs the game in the headless emulator through Phone and checks each flow a user sees by
 * pressing keys, tapping the canvas and reading the game's private fields by reflection. Each test
 * starts a fresh Phone, either on an empty in-memory record store, so the first-run input setup
 * appears, or with a stored input-mode tag, which Phone.start(String) writes before waiting for
 * the main menu. A screen is known by the simple class name of the canvas's current game screen.
 * Because the game runs on its own thread, every step polls with waitFor instead of sleeping for a
 * fixed time.
 */
package myApp;

import static myApp.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.nio.ByteOrder;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * One test a job of the game, driving it in the emulator as a user and the phone would.
 */
public class JobsTest {

	/**
	 * The phone of the running test, which close() shuts; tests that restart the game reassign it
	 * so the last instance is the one closed.
	 */
	private Phone phone;

	@After
	public void close() {
		// Stays null when Phone.start threw before the assignment, for example on a timeout
		// waiting for the first paint.
		if (phone != null) {
			phone.close();
		}
	}

	@Test
	public void startShowsTheInputSetup() throws Exception {
		phone = Phone.start(new MemoryRecordStoreManager());
		assertSame(phone.canvas, phone.display().getCurrent());
		// The game loop already runs on its own thread before the first screen is checked.
		assertTrue(((Thread) get(phone.midlet, "gameThread")).isAlive());
		Object setup = phone.until("StartMenu");
		// Stage 0 of the setup asks about the touchscreen; keySetup expects stage 1 once SELECT is
		// pressed.
		assertEquals("have touchscreen?", 0, get(setup, "stage"));
	}

	@Test
	public void touchSetup() throws Exception {
		phone = Phone.start(new MemoryRecordStoreManager());
		phone.until("StartMenu");
		// A tap on the setup screen chooses touch, so record 1 of store "kbd" then begins with the
		// four-byte tag "tch ".
		phone.tap(88, 110);
		Object help = phone.until("MainMenuAction");
		assertEquals("tch ", new String(phone.record("kbd", 1), 0, 4));
		assertNotNull(get(phone.canvas, "backCommand"));
		assertTrue(((String) get(help, "message")).startsWith("Controls set: touch"));
		phone.tap(88, 110);
		phone.until("MainMenu");
	}

	/** Key setup on a first start, up to the main menu. */
	static void setUpKeys(Phone phone) throws Exception {
		Object setup = phone.until("StartMenu");
		phone.key(SELECT);
		// SELECT answers no to touch, and the setup moves to stage 1, where it learns keys.
		waitFor("controls config", () -> get(setup, "stage").equals(1));
		phone.key(UP);
		// UP was just learned, so a second press is held until the setup flags keyUsed and is
		// released only afterwards.
		phone.display().keyPressed(UP);
		waitFor("key used", () -> (Boolean) get(setup, "keyUsed"));
		phone.display().keyReleased(UP);
		// The rest of the keys go in KEYS order, so keySetup can match the stored codes index by
		// index.
		for (int i = 1; i < KEYS.length; i++) {
			phone.key(KEYS[i]);
		}
		Object help = phone.until("MainMenuAction");
		assertTrue(((String) get(help, "message")).startsWith("Controls set: press"));
		phone.key(SELECT);
		phone.until("MainMenu");
	}

	@Test
	public void keySetup() throws Exception {
		phone = Phone.start(new MemoryRecordStoreManager());
		setUpKeys(phone);
		// The record holds "kbd " followed by one little-endian int per key: 4 + 4 * 6 = 28 bytes,
		// with key i at offset 4 + 4 * i (RIGHT, index 3, at 16).
		java.nio.ByteBuffer kbd = java.nio.ByteBuffer.wrap(phone.record("kbd", 1)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("kbd ", new String(kbd.array(), 0, 4));
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KEYS[i], kbd.getInt(4 + 4 * i));
		}
	}

	@Test
	public void laterStartGoesToTheMainMenuWithTheStoredKeys() throws Exception {
		Phone first = Phone.start(new MemoryRecordStoreManager());
		setUpKeys(first);
		first.close();
		// The restart reuses the first store, so its "kbd" record skips the setup.
		phone = Phone.start(first.rms);
		phone.until("MainMenu");
		// keyCodes and pointerEnabled are static fields, read from the class the emulator's loader
		// defined.
		assertArrayEquals(KEYS, (int[]) phone.stat("unnamed.Screen", "keyCodes"));
		assertEquals(false, phone.stat("unnamed.Screen", "pointerEnabled"));
	}

	@Test
	public void mainMenuByKeys() throws Exception {
		phone = Phone.start("kbd ");
		phone.selectItem(3);
		assertSame(get(phone.canvas, "helpText"), get(phone.until("LevelPackMenuAction"), "message"));
		phone.key(SELECT);
		Object menu = phone.until("MainMenu");
		// The test expects item 3 to stay selected on return, so three DOWNs go to 4, to 5 (exit),
		// then wrap to 0.
		for (int i = 3; i < 6; i++) {
			phone.key(DOWN);
		}
		waitFor("down from exit wrapped to the top", () -> get(menu, "selectedIndex").equals(0));
		// Closing is detected when this MIDlet stops being the emulator's current one.
		phone.key(MENU);
		waitFor("the game closed", () -> !phone.running());
	}

	@Test
	public void helpAndAboutReturnToTheMainMenu() throws Exception {
		phone = Phone.start("tch ");
		phone.tapItem(3);
		assertSame(get(phone.canvas, "helpText"), get(phone.until("LevelPackMenuAction"), "message"));
		phone.tap(88, 110);
		phone.until("MainMenu");
		phone.tapItem(4);
		assertSame(get(phone.canvas, "aboutText"), get(phone.until("SecondaryMenuAction"), "message"));
		phone.back();
		phone.until("MainMenu");
		// InfoScreen comes from the emulator's class loader, so it is built by reflection;
		// painting text that ends in a newline onto a 176x220 image must not throw.
		Constructor<?> info = phone.gameClass("myApp.InfoScreen").getDeclaredConstructors()[0];
		info.setAccessible(true);
		call(info.newInstance(phone.canvas, "ends in a newline\n"), "paint", Image.createImage(176, 220).getGraphics());
	}

	@Test
	public void getFullGameAsksThePhoneToOpenTheStore() throws Exception {
		phone = Phone.start("kbd ");
		phone.selectItem(1);
		// The emulator reports the platform request as a message, which the listener Phone
		// installs adds to messages.
		waitFor("the platform request", () -> messages.toString().contains("http://store.ovi.com/content/393036"));
		assertEquals("MainMenu", phone.screenName());
	}

	@Test
	public void controlsConfigFromTheMenu() throws Exception {
		phone = Phone.start("tch ");
		phone.tapItem(2);
		phone.until("ControlsMenu");
		phone.tap(88, 110);
		phone.until("ControlsScreen");
		phone.tap(88, 110);
		phone.until("MainMenu");
		phone.tapItem(2);
		phone.until("ControlsMenu");
		phone.back();
		phone.until("MainMenu");
	}

	@Test
	public void chooseALevel() throws Exception {
		phone = Phone.start("tch ");
		phone.tapItem(0);
		Object grid = phone.until("LevelChoice");
		// With an empty store, pack 1 has six levels and only one of them is unlocked.
		assertEquals(6, get(grid, "levelCount"));
		assertEquals(1, get(grid, "unlockedCount"));
		// Tapping the locked level 2 moves the cursor but starts nothing, so the same grid stays
		// on screen.
		tapCell(phone, 1);
		waitFor("the cursor on level 2", () -> get(grid, "selectedLevel").equals(2));
		assertSame(grid, phone.screen());
		phone.back();
		Object packs = phone.until("LevelSelect");
		assertArrayEquals(new String[] { "first maze", "level pack 2" }, (String[]) get(packs, "items"));
		phone.tapItem(1);
		assertEquals(1, get(phone.until("LevelChoice"), "levelCount"));
		phone.back();
		phone.until("LevelSelect");
		phone.tapItem(0);
		phone.until("LevelChoice");
		tapCell(phone, 0);
		assertEquals(1, get(phone.until("GameScreen"), "levelNumber"));
	}

	@Test
	public void aTapRightOfTheGridChoosesNoLevel() throws Exception {
		phone = Phone.start("tch ");
		// Record 1001 holds the highest unlocked level (2 after finishing level 1), so 6 opens the
		// pack and only the tap's position can refuse it.
		call(phone.gameClass("unnamed.RecordStoreWrapper").newInstance(), "writeIntRecord", 1001, 6);
		phone.tapItem(0);
		Object grid = phone.until("LevelChoice");
		waitFor("a painted grid", () -> (Integer) get(grid, "columns") > 0);
		// Column index columns lies just right of the last cell; that tap must choose nothing, so
		// the next tap on column 0 still starts level 1.
		tapCell(phone, (Integer) get(grid, "columns"));
		tapCell(phone, 0);
		assertEquals(1, get(phone.until("GameScreen"), "levelNumber"));
	}

	/** Taps a cell in the first row of the level grid, where the last paint put it. */
	static void tapCell(Phone phone, int column) {
		Object grid = phone.screen();
		// Cell sizes are set by the grid's paint, so the tap waits until a paint has happened.
		waitFor("a painted grid", () -> (Integer) get(grid, "cellSize") > 0);
		int pitch = (Integer) get(grid, "cellSize") + (Integer) get(grid, "cellGap");
		// The first row starts at 12,12 below the title. For example, cellSize 30 and cellGap 4
		// give pitch 34, so column 2 is tapped at x = 12 + 68 + 17 = 97.
		phone.tap(12 + column * pitch + pitch / 2, 12 + (Integer) get(grid, "titleHeight") + pitch / 2);
	}

	/** Starts level 1 of pack 1 from the main menu, by keys. */
	static Object playFirstLevel(Phone phone) {
		phone.selectItem(0);
		phone.until("LevelChoice");
		// SELECT starts the level under the grid's cursor, which starts on level 1.
		phone.key(SELECT);
		return phone.until("GameScreen");
	}

	@Test
	public void finishingALevelStartsTheNextAndUnlocksIt() throws Exception {
		phone = Phone.start("kbd ");
		Object first = playFirstLevel(phone);
		// RIGHT stays held until level 2 replaces the first level.
		phone.display().keyPressed(RIGHT);
		waitFor("level 2", () -> get(phone.screen(), "levelNumber").equals(2));
		phone.display().keyReleased(RIGHT);
		assertEquals(true, get(first, "showLevelComplete"));
		assertEquals(true, get(first, "usingDownFrames"));
		// The "storage" record 1001 holds the highest unlocked level as a little-endian int: 2
		// after level 1.
		assertArrayEquals(new byte[] { 2, 0, 0, 0 }, phone.record("storage", 1001));
		phone.close();
		phone = Phone.start(phone.rms);
		phone.until("MainMenu");
		phone.selectItem(0);
		assertEquals(2, get(phone.until("LevelChoice"), "unlockedCount"));
	}

	@Test
	public void pauseMenu() throws Exception {
		phone = Phone.start("tch ");
		phone.tapItem(0);
		phone.until("LevelChoice");
		tapCell(phone, 0);
		Object level = phone.until("GameScreen");
		// A tap in the top-left corner of a level opens the pause menu.
		phone.tap(5, 5);
		phone.until("PauseMenuListener");
		phone.back();
		assertSame(level, phone.until("GameScreen"));
		phone.tap(5, 5);
		phone.until("PauseMenuListener");
		phone.tapItem(1);
		// Restarting builds a new GameScreen, so identity, not name alone, proves the restart.
		waitFor("a restarted level", () -> phone.screen() != level && "GameScreen".equals(phone.screenName()));
		phone.tap(5, 5);
		phone.until("PauseMenuListener");
		phone.tapItem(2);
		assertSame(get(phone.canvas, "thanksText"), get(phone.until("ScoreScreen"), "message"));
		phone.tap(88, 110);
		phone.until("MainMenu");
	}

	@Test
	public void exitAndBackCloseTheGame() throws Exception {
		phone = Phone.start("tch ");
		// Item 5 of the main menu exits; back() on the main menu is expected to exit too.
		phone.tapItem(5);
		waitFor("the game closed", () -> !phone.running());
		phone = Phone.start("tch ");
		phone.back();
		waitFor("the game closed", () -> !phone.running());
	}

	@Test
	public void pauseAndResume() throws Exception {
		phone = Phone.start("kbd ");
		Thread loop = (Thread) get(phone.midlet, "gameThread");
		Object level = playFirstLevel(phone);
		Object player = get(level, "player");
		// pauseApp is called through MIDletBridge, as the phone would call it.
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		phone.display().keyPressed(RIGHT);
		waitFor("the key taken", () -> (Boolean) get(level, "moveRight"));
		Thread.sleep(100); // a frame under way when the pause came may still end
		double x = (Double) get(player, "x");
		Thread.sleep(200);
		// The player's x must not change at all over 200 ms while paused (delta 0).
		assertEquals(x, (Double) get(player, "x"), 0);
		MIDletBridge.getMIDletAccess(phone.midlet).startApp();
		waitFor("the player moving", () -> (Double) get(player, "x") > x);
		phone.display().keyReleased(RIGHT);
		// Resuming reuses the canvas and loop thread it had before the pause.
		assertSame(phone.canvas, get(phone.midlet, "canvas"));
		assertSame(loop, get(phone.midlet, "gameThread"));
	}

	@Test
	public void accelerometerRunsFromAStoredTagUntilExit() throws Exception {
		phone = Phone.start("tcha");
		Object controller = phone.stat("unnamed.Screen", "accelerometer");
		Object sensor = get(controller, "connection");
		waitFor("a reading", () -> (Integer) get(sensor, "readings") > 0);
		phone.tapItem(5);
		waitFor("the game closed", () -> !phone.running());
		assertNull(get(controller, "connection"));
		assertNull(get(sensor, "reader"));
	}

	@Test
	public void orientationThreadRuns() throws Exception {
		phone = Phone.start("tch ");
		boolean running = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Earlier tests leave emulators in the same JVM, so only a thread whose class came
			// from this game's loader counts.
			running |= t.getClass().getName().equals("unnamed.OrientationThread")
					&& t.getClass().getClassLoader() == phone.midlet.getClass().getClassLoader() && t.isAlive();
		}
		assertTrue(running);
	}
}
