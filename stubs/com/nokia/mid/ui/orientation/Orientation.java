/*
 * Stand-in for the phone's orientation API (Nokia UI), for MicroEmulator, which has none. Only the
 * members the game calls; it holds the orientation and turns no screen.
 */
package com.nokia.mid.ui.orientation;

/**
 * The display's orientation and the one the application asked for.
 */
public final class Orientation {

	private static int displayOrientation;
	private static int appOrientation;

	private Orientation() {}

	public static int getDisplayOrientation() {
		return displayOrientation;
	}

	public static void setAppOrientation(int orientation) {
		appOrientation = orientation;
	}
}
