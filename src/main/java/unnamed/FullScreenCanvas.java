package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas subclass which is by default in full-screen mode.
 */
public abstract class FullScreenCanvas extends Canvas {

	public FullScreenCanvas() { super.setFullScreenMode(true); }

	/**
	 * Starts the orientation thread if the Nokia orientation API is available.
	 */
	public static void startOrientationSensor(){
		// The class probe means the thread starts only where the orientation class exists;
		// otherwise nothing happens.
		try {
			Class.forName("com.nokia.mid.ui.orientation.Orientation");
			new OrientationThread().start();
		}catch (Exception e) {
		}
	}

	/**
	 * @return	<code>true</code> if the Formatter API is supported
	 */
	public static boolean isFormatterSupported() {
		// Any exception from the lookup counts as unsupported.
		try {
			Class.forName("javax.microedition.global.Formatter");
			return true;
		} catch (Exception e) {}
		return false;
	}
}
