/*
 * Runs the first-time input setup and stores its choice in record store "kbd". In stage 0 the user
 * picks an input mode: a touch selects pointer mode, which is saved at once, while a key press
 * moves to stage 1. In stage 1 each further key press is assigned to the next label in order, and
 * a key already assigned is rejected. When the last label gets a key, the mapping is saved and
 * onSetupComplete runs. probeInputMode later reads the same record back, restores the mode and key
 * codes, and starts or stops the accelerometer. setKeyLabels must come before any painting or
 * input, because both read keyLabels.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class KeySetupScreen extends Screen {

	//
	//	members
	//

	private int selectedIndex;
	/**
	 * 0 asks for touch or keys, 1 captures keys one label at a time; setKeyLabels sets it back to
	 * 0.
	 */
	private int stage;

	private String[] keyLabels;

	/**
	 * Set when the last press matched an earlier label's key, and cleared on key release, so the
	 * "key used" text shows only while that key is held.
	 */
	private boolean keyUsed;

	/**
	 * Used only by onBack, to choose between leaving the application and calling onExit.
	 */
	private boolean touchMode;

	//
	//	methods
	//

	public abstract void onExit();
	public abstract void onSetupComplete();

	public KeySetupScreen(boolean touchEnabled) {

		touchMode = touchEnabled;

	}

	public final void paint(Graphics g) {

		g.setColor(0);
		g.fillRect(0,0,screenWidth,screenHeight);

		int f;

		if (screenHeight < 170) {

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		} else if (screenHeight < 400) {
	
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

		} else {

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));

		}

		f = g.getFont().getHeight();

		// The header is one and a half lines tall: with f = 16, v = 24, and the title is drawn at
		// y = 8.
		int v = f + f/2;
		// have touchscreen
		if (stage == 0) {

			g.setColor(blend(192));
			g.drawString("have touchscreen?", screenWidth / 2, v-f, Graphics.TOP | Graphics.HCENTER);

			g.setColor(blend(176));
			g.drawRect(5,v + 5,screenWidth - 11,screenHeight - (v + 11));
			g.setColor(blend(48));
			g.fillRect(6,v + 6, screenWidth - 12, screenHeight - (v + 12));

			g.setColor(blend(192));
			g.drawString("no: press any key", screenWidth / 2, (screenHeight - v) / 2 + f, Graphics.TOP | Graphics.HCENTER);
			g.drawString("yes: touch the screen", screenWidth / 2, (screenHeight - v) / 2 - f, Graphics.TOP | Graphics.HCENTER);

		} else if (stage == 1) {

			g.setColor(blend(192));
			g.drawString("controls config", screenWidth / 2, v - f, Graphics.TOP | Graphics.HCENTER);
			// Centers the label list in the area below the header: screenHeight 320, v 24, five
			// labels, f 16 gives 24 + 148 - 40 = 132.
			int top = v + (screenHeight - v) / 2 - keyLabels.length * f / 2;

			g.setColor(blend(176));
			g.drawRect(5,v + 5,screenWidth - 11,screenHeight - (v + 11));
			g.setColor(blend(48));
			g.fillRect(6,v + 6, screenWidth - 12, screenHeight - (v + 12));

			int color = blend(176);

			for (int i = 0; i < keyLabels.length; i++) {

				g.setColor(color);
				g.drawString(keyLabels[i], screenWidth / 10, top + i*f, Graphics.TOP | Graphics.LEFT);
				// Labels before selectedIndex already have a key and get a tick mark.
				if (i < selectedIndex) {
					g.drawString("[v]", screenWidth / 2 + screenWidth/4, top+i*f , Graphics.TOP | Graphics.HCENTER);
				}
				if (i == selectedIndex) {
				
					if (keyUsed == false) {
						g.drawString("? (press key)", screenWidth / 2 + screenWidth/6 + 6, top + i*f , Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawString("key used", screenWidth / 2 + screenWidth/6 + 6, top + i*f , Graphics.TOP | Graphics.HCENTER);
					}

				}
			}

		}

	}

	public final void onKeyPressed(int key) {

		if (stage == 0) {

			pointerEnabled = false;
			keysEnabled = true;
			// The press that leaves stage 0 only chooses key mode and is not stored as a key; the
			// array gets one slot per label.
			keyCodes = new int[keyLabels.length];
			selectedIndex = 0;
			stage = 1;

		} else if (stage == 1) {

			keyUsed = false;
			// Only labels that already have a key are compared. A duplicate returns before
			// selectedIndex moves, so the same label is asked for again.
			for (int i = 0; i < selectedIndex; i++) {

				if (keyCodes[i] == key) {
					keyUsed = true;
					display.repaint();
					return;
				}

			}

			keyCodes[selectedIndex] = key;

			selectedIndex++;
			// The mapping is saved before onSetupComplete, so the next probeInputMode finds it.
			if (selectedIndex >= keyCodes.length) {
				saveKeyMapping();
				onSetupComplete();
				return;
			}

		}

		display.repaint();
	}

	public final void onKeyReleased(int key) {

		keyUsed = false;
		display.repaint();

	}

	public final void onPointerPressed(int x,int y) {

		if (stage == 0) {

			// Any touch in stage 0 picks pointer mode and skips key capture. In stage 1 a touch
			// only repaints.
			pointerEnabled = true;
			keysEnabled = false;
			saveKeyMapping();
			onSetupComplete();
			return;
		
		}
		display.repaint();

	}

	public final void setKeyLabels(String[] keyLabels) {

		this.keyLabels = keyLabels;
		stage = 0;
		this.show();

	}

	public static boolean probeInputMode(String[] keyLabels) {

		// Record 1 starts with a four-character mode tag. In key mode it is followed by one int
		// per label.
		RecordStoreWrapper rs = new RecordStoreWrapper("kbd");

		rs.open();

		String mode = rs.readString(1);
	
		// A tag ending in 'a' asks for the accelerometer. It is started only if it is not already
		// running, and any other tag stops it.
		if (mode.startsWith("tcha") || mode.startsWith("kbda")) {

			if (accelerometer == null) {
		
				accelerometer = new AccelerometerController();
				accelerometer.startSensor();

			}

		} else {

			if (accelerometer != null) {
			
				accelerometer.stopSensor();
				accelerometer = null;

			}

		}

		// This prefix matches both "kbd " and "kbda".
		if (mode.startsWith("kbd")) {

			ByteBuffer bb = new ByteBuffer(1000);

			bb.setData(rs.readBytes(1));
			bb.writeString("kbd ");

			keyCodes = new int[keyLabels.length];

			// The number of ints read comes from the labels passed in, so it must match the label
			// count that was saved.
			for (int i = 0; i < keyCodes.length; i++) {

				keyCodes[i] = bb.readInt();
				
			}

			pointerEnabled = false;
			keysEnabled = true;
			rs.close();
			// false means the saved mode was applied and no setup screen is needed. An
			// unrecognized tag falls through to true.
			return false;

		} else if (mode.startsWith("tch")) {

			pointerEnabled = true;
			keysEnabled = false;
			rs.close();
			return false;

		} else {

			rs.close();
			return true;

		}

	}

	/**
	 * The tag records whether the accelerometer is running when saving, which is what makes
	 * probeInputMode restart it.
	 */
	private static void saveKeyMapping() {

		if (pointerEnabled) {

			ByteBuffer bb = new ByteBuffer(1000);

			if (accelerometer != null) {
				bb.writeString("tcha");
			} else {
				bb.writeString("tch ");
			}

			RecordStoreWrapper rs = new RecordStoreWrapper("kbd");

			rs.open();
			rs.reset();
			rs.appendRecord(bb.getData());

			rs.close();
			return;

		} else {
		
			ByteBuffer bb = new ByteBuffer(1000);

			if (accelerometer != null) {
				bb.writeString("kbda");
			} else {
				bb.writeString("kbd ");
			}

			// Codes are written in label order, the same order probeInputMode reads them.
			for (int i = 0; i < keyCodes.length; i++) {
		
				bb.writeInt(keyCodes[i]);
			
			}

			RecordStoreWrapper rs = new RecordStoreWrapper("kbd");

			rs.open();
			rs.reset();
			rs.appendRecord(bb.getData());
			rs.close();
		}

	}

	/**
	 * In touch mode back leaves the application; otherwise it leaves the screen.
	 */
	public final void onBack() {

		if (touchMode) {

			midlet.exit();

		} else {

			onExit();

		}

	}

}
