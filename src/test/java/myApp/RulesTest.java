/*
 * Checks the game's tile rules, level-file parsing and saved progress through the game's own
 * classes in a running emulator. level() puts a grid into a LevelLoader that loaded no file and
 * builds a GameScreen from it. The tests then drive that screen directly with onKeyPressed,
 * onUpdate and onKeyReleased, without painting it, and read back the player's tile and the map.
 * Each test starts on a phone with keys stored, which puts the game at the main menu with its
 * classes loaded.
 */
package myApp;

import static myApp.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: level files, tiles, the saved progress. A level of the test's own is
 * played tick by tick, off screen, in the running game.
 */
public class RulesTest {

	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = Phone.start("kbd ");
	}

	@After
	public void close() {
		phone.close();
	}

	/** A level built from rows of tile characters, started as the game starts one. */
	private Object level(String... rows) throws Exception {
		Object loader = load(null);
		// The grid is indexed [x][y]: grid[x][y] = rows[y].charAt(x), so in row "2159A32" at y 1,
		// grid[3][1] is '9'. Every row is read to the length of row 0.
		int[][] grid = new int[rows[0].length()][rows.length];
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < rows.length; y++) {
				grid[x][y] = rows[y].charAt(x);
			}
		}
		// getField reaches only public fields, so levelGrid must be public.
		loader.getClass().getField("levelGrid").set(loader, grid);
		Constructor<?> c = phone.gameClass("myApp.GameScreen").getDeclaredConstructors()[0];
		c.setAccessible(true);
		// The last argument is the level number.
		return c.newInstance(phone.canvas, loader, 1);
	}

	private Object load(String file) throws Exception {
		Object loader = phone.gameClass("unnamed.LevelLoader").newInstance();
		if (file != null) {
			call(loader, "load", file, true);
		}
		return loader;
	}

	/** Holds a key for as many game ticks as it takes to stop, then lets go. */
	private static void hold(Object level, int key) {
		call(level, "onKeyPressed", key);
		// Sixty ticks is taken as long enough for the player to stop against something.
		for (int tick = 0; tick < 60; tick++) {
			call(level, "onUpdate");
		}
		call(level, "onKeyReleased", key);
		// One more tick lets the release take effect.
		call(level, "onUpdate");
	}

	private static int tile(Object level, String axis) {
		// The player's double coordinate is truncated, then divided by the tile size; x 100.0 with
		// tileSize 32 gives tile 3.
		return (int) (double) (Double) get(get(level, "player"), axis) / (Integer) get(level, "tileSize");
	}

	private static int at(Object level, int x, int y) {
		// The map is indexed [x][y], like levelGrid.
		return ((int[][]) get(level, "map"))[x][y];
	}

	@Test
	public void levelFilesDropSpacesAndCarriageReturnsAndEndAtABlankLine() throws Exception {
		Object loader = load("/parse.txt");
		int[][] grid = (int[][]) get(loader, "levelGrid");
		assertEquals(4, grid.length);
		assertEquals(3, grid[0].length);
		assertEquals('1', grid[1][1]);
		assertEquals('4', grid[2][1]);
		assertArrayEquals(new String[] { "firstmaze", "second" }, (String[]) get(loader, "levelNames"));
		// A level file that does not exist leaves levelGrid null.
		assertNull(get(load("/levels/1/99.txt"), "levelGrid"));
		assertArrayEquals(new String[] { "first" }, (String[]) get(load("/blankfirst.txt"), "levelNames"));
	}

	@Test
	public void keysOpenDoorsOfTheirColourOnly() throws Exception {
		Object level = level(
				"2222222",
				"2159A32",
				"2222222");
		// The player starts on '1' at (1,1). It must stop in column 3, cells 2 and 3 become '3',
		// 'A' at column 4 stays, and both key counts end at zero.
		hold(level, RIGHT);
		assertEquals(3, tile(level, "x"));
		assertEquals('3', at(level, 2, 1));
		assertEquals('3', at(level, 3, 1));
		assertEquals('A', at(level, 4, 1));
		assertEquals(0, get(level, "yellowKeys"));
		assertEquals(0, get(level, "redKeys"));
	}

	@Test
	public void blocksPressSwitchesThatOpenGates() throws Exception {
		Object on = level(
				"2222222",
				"21O3P22",
				"2222R22",
				"2222222");
		// After moving right, the 'P' at (4,1) becomes 'Q' and the 'R' below it becomes 'S'.
		hold(on, RIGHT);
		assertEquals(3, tile(on, "x"));
		assertEquals('3', at(on, 2, 1));
		assertEquals('Q', at(on, 4, 1));
		assertEquals('S', at(on, 4, 2));

		Object off = level(
				"222222",
				"21Q332",
				"22U222",
				"222222");
		hold(off, RIGHT);
		assertEquals(3, tile(off, "x"));
		assertEquals('P', at(off, 2, 1));
		assertEquals('O', at(off, 4, 1));
		assertEquals('T', at(off, 2, 2));

		Object player = level(
				"222222",
				"21P3R2",
				"222222");
		call(player, "onKeyPressed", RIGHT);
		// Ticks run until the player stands on the 'P' in column 2, which turns the 'R' at (4,1)
		// into 'S'; after leaving it, the 'R' returns.
		while (tile(player, "x") < 2) {
			call(player, "onUpdate");
		}
		assertEquals('S', at(player, 4, 1));
		hold(player, RIGHT);
		assertEquals(3, tile(player, "x"));
		assertEquals('R', at(player, 4, 1));
	}

	@Test
	public void oneWayTilesRefuseOneDirection() throws Exception {
		Object cross = level(
				"22222",
				"22K22",
				"2M1L2",
				"22J22",
				"22222");
		// From the centre (2,2), each direction is refused and the player stays put.
		for (int key : new int[] { UP, DOWN, LEFT, RIGHT }) {
			hold(cross, key);
			assertEquals(2, tile(cross, "x"));
			assertEquals(2, tile(cross, "y"));
		}
		Object corridor = level(
				"2222222",
				"21MKJ32",
				"2222222");
		// The same tiles passed rightward let the player through to column 5.
		hold(corridor, RIGHT);
		assertEquals(5, tile(corridor, "x"));
	}

	@Test
	public void theToggleSwapsWallsAndFloorAroundItOncePerVisit() throws Exception {
		Object level = level(
				"22222",
				"222H2",
				"21N22",
				"22322",
				"22222");
		hold(level, RIGHT);
		assertEquals(3, tile(level, "x"));
		assertEquals('2', at(level, 1, 2));
		assertEquals('3', at(level, 2, 1));
		assertEquals('2', at(level, 2, 3));
		assertEquals('H', at(level, 3, 1));
		hold(level, LEFT);
		assertEquals(1, tile(level, "x"));
		assertEquals('2', at(level, 3, 2));
	}

	@Test
	public void aLowerLevelFinishedKeepsTheHighestSaved() throws Exception {
		// Record 1001 is set to 3 before the restart; finishing level 1 must leave it at 3, not
		// lower it to 2.
		call(phone.gameClass("unnamed.RecordStoreWrapper").newInstance(), "writeIntRecord", 1001, 3);
		phone.close();
		phone = Phone.start(phone.rms);
		phone.until("MainMenu");
		phone.selectItem(0);
		assertEquals(3, get(phone.until("LevelChoice"), "unlockedCount"));
		phone.key(SELECT);
		phone.until("GameScreen");
		phone.display().keyPressed(RIGHT);
		waitFor("level 2", () -> get(phone.screen(), "levelNumber").equals(2));
		assertArrayEquals(new byte[] { 3, 0, 0, 0 }, phone.record("storage", 1001));
	}

	@Test
	public void aStoreReadsTheRecordAsked() throws Exception {
		// The store named "kbd" already holds the tag as record 1, so the appended record gets id
		// 2.
		Object kbd = phone.gameClass("unnamed.RecordStoreWrapper").getConstructor(String.class).newInstance("kbd");
		call(kbd, "open");
		call(kbd, "appendRecord", "tch2".getBytes());
		assertEquals("tch2", call(kbd, "readString", 2));
		assertArrayEquals("tch2".getBytes(), (byte[]) call(kbd, "readBytes", 2));
		call(kbd, "close");
	}

	@Test
	public void touchSteersFromTheAnchorAndTheLastLevelThanks() throws Exception {
		phone.close();
		phone = Phone.start("tch ");
		phone.tapItem(0);
		phone.until("LevelChoice");
		phone.back();
		phone.until("LevelSelect");
		phone.tapItem(1);
		phone.until("LevelChoice");
		JobsTest.tapCell(phone, 0);
		Object level = phone.until("GameScreen");
		Object player = get(level, "player");
		// A tap at 100,100 sets the anchor; holding 40 px right of it walks until x 89.0, and
		// dragging 40 px below it walks until y 57.0.
		phone.tap(100, 100);
		waitFor("the anchor", () -> get(level, "touchX").equals(100));
		phone.display().pointerPressed(140, 100);
		waitFor("the right wall", () -> get(player, "x").equals(89.0));
		phone.display().pointerDragged(100, 140);
		waitFor("the bottom wall", () -> get(player, "y").equals(57.0));
		phone.display().pointerReleased(100, 140);
		// After the release, touchX returns to -1.
		waitFor("the anchor faded", () -> get(level, "touchX").equals(-1));
		phone.tap(100, 100);
		// Holding left of the anchor in pack 2's only level finishes it and shows thanksText.
		phone.display().pointerPressed(60, 100);
		assertSame(get(phone.canvas, "thanksText"), get(phone.until("InfoScreen"), "message"));
		phone.display().pointerReleased(60, 100);
		phone.tap(88, 110);
		phone.until("MainMenu");
	}
}
