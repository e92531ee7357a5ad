/*
 * Starts the game's MIDlet in MicroEmulator's headless emulator on an in-memory record store, and
 * lets tests read what it shows and stores, act as the user, and reach its classes. The
 * constructor points the emulator at the compiled classes, starts the MIDlet and blocks until the
 * first paint sets the screen width. start(String) also seeds the "kbd" record and waits for the
 * main menu. Helpers that tap or select read layout fields left by the game's last paint, and
 * every wait goes through waitFor, which polls every 10 ms for at most 20 s.
 */
package myApp;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The game started in MicroEmulator's headless emulator, as the phone starts it. Its classes come
 * from the emulator's MIDlet class loader, so they are reached by reflection.
 */
final class Phone {

	/**
	 * The order of KEYS is the order the setup asks for keys and the order the kbd record stores
	 * them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, MENU = -6;
	static final int[] KEYS = { UP, DOWN, LEFT, RIGHT, SELECT, MENU };

	/** What the emulator told the user, such as a platform request. */
	static final List<String> messages = new Vector<String>();

	static {
		// Installed once per JVM; the list is shared by every test, is never cleared, and is
		// filled from emulator threads.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
	}

	/**
	 * Kept so a later Phone can restart the game on the same stored data.
	 */
	final MemoryRecordStoreManager rms;
	final MIDlet midlet;
	final Object canvas;

	private Phone(MemoryRecordStoreManager rms) throws Exception {
		this.rms = rms;
		Headless app = new Headless();
		// emulator is a private field of Headless, so it is read by reflection.
		Common emulator = (Common) get(app, "emulator");
		emulator.setRecordStoreManager(rms);
		List<String> params = new ArrayList<String>(Arrays.asList("--appclasspath", "target/classes",
				"--appclasspath", "target/test-classes", "--quiet", "myApp.MyMidlet"));
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true,
				false), J2SEDevice.class);
		emulator.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue("the game is started", midlet.getClass().getName().equals("myApp.MyMidlet"));
		canvas = get(midlet, "canvas");
		// screenWidth is a static set on paint; until it is set, taps could not be aimed.
		waitFor("the first paint", () -> (Integer) stat("unnamed.Screen", "screenWidth") > 0);
	}

	/** Starts the game on a phone with this record store. */
	static Phone start(MemoryRecordStoreManager rms) throws Exception {
		return new Phone(rms);
	}

	/** Starts the game with this input mode stored, at the main menu. */
	static Phone start(String mode) throws Exception {
		MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(mode.getBytes());
		// Only "kbd" modes get the key codes. write keeps the low byte, so shifts of 0, 8, 16 and
		// 24 store each int low byte first: RIGHT = -4 becomes FC FF FF FF.
		for (int i = 0; mode.startsWith("kbd") && i < KEYS.length; i++) {
			for (int b = 0; b < 4; b++) {
				bytes.write(KEYS[i] >> (8 * b));
			}
		}
		// The first record of a new store gets id 1, the id the game and record() read.
		RecordStore store = rms.openRecordStore("kbd", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		Phone phone = start(rms);
		phone.until("MainMenu");
		return phone;
	}

	void close() {
		// A game that has already exited is left alone.
		if (running())
			MIDletBridge.getMIDletAccess(midlet).pauseApp();
	}

	// what the phone shows and stores

	Object screen() {
		// The canvas's gameScreen field is the screen currently shown.
		return get(canvas, "gameScreen");
	}

	String screenName() {
		Object screen = screen();
		return screen == null ? null : screen.getClass().getSimpleName();
	}

	Object until(String screenName) {
		// The message is built before waiting, so it names the screen seen when the wait began.
		waitFor("screen " + screenName + ", not " + screenName(), () -> screenName.equals(screenName()));
		return screen();
	}

	boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** A class of the game, as the emulator loaded it. */
	Class<?> gameClass(String className) throws ClassNotFoundException {
		// Game classes must come from the MIDlet's loader; the test's own loader would give
		// separate classes with separate statics.
		return midlet.getClass().getClassLoader().loadClass(className);
	}

	Object stat(String className, String field) {
		try {
			Field f = gameClass(className).getDeclaredField(field);
			f.setAccessible(true);
			// A null receiver reads a static field.
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	byte[] record(String store, int id) throws Exception {
		// The store is opened without creating it, so a missing store throws.
		RecordStore rs = rms.openRecordStore(store, false);
		try {
			return rs.getRecord(id);
		} finally {
			rs.closeRecordStore();
		}
	}

	// what the user does

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	void key(int code) {
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
	}

	void tap(int x, int y) {
		DisplayAccess display = display();
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
	}

	/** Taps the middle of a menu item, where the last paint put it. */
	void tapItem(int item) {
		Object menu = screen();
		waitFor("a painted menu", () -> (Integer) get(menu, "itemHeight") > 0);
		int top = (Integer) get(menu, "contentTop"), height = (Integer) get(menu, "itemHeight");
		// Item i is centred at contentTop + i * itemHeight + itemHeight / 2; for example,
		// contentTop 40 and itemHeight 20 put item 3 at y 110.
		tap(88, top + item * height + height / 2);
	}

	/** Picks a menu item with the keys. */
	void selectItem(int item) {
		Object menu = screen();
		// After each DOWN it waits for the index to change, so the next read is not stale.
		while ((Integer) get(menu, "selectedIndex") != item) {
			int was = (Integer) get(menu, "selectedIndex");
			key(DOWN);
			waitFor("the next item", () -> (Integer) get(menu, "selectedIndex") != was);
		}
		key(SELECT);
	}

	void back() {
		// Fires the canvas's back command as a soft key would.
		display().commandAction((javax.microedition.lcdui.Command) get(canvas, "backCommand"),
				(javax.microedition.lcdui.Displayable) canvas);
	}

	// reflection and waiting

	static Object get(Object o, String name) {
		// Walks up the superclasses, so an inherited private field is found; the nearest class
		// declaring the name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static Object call(Object o, String name, Object... args) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Only the name and argument count are compared, and the first such method in the
				// nearest class is invoked.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(o, args);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	/** Waits for a condition, with a bound generous enough for a busy machine. */
	static void waitFor(String what, Callable<Boolean> condition) {
		// The deadline is fixed once; the condition is checked before each deadline test, so a
		// condition that is already true returns at once.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A local check, since Phone does not import JUnit.
	 */
	private static void assertTrue(String what, boolean b) {
		if (!b) {
			throw new AssertionError(what);
		}
	}
}
