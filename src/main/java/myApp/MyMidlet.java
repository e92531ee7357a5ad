package myApp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Screen;

/**
 * Game application entry point.
 */
public class MyMidlet extends MIDlet {

	/**
	 * The game loop thread.
	 */
	private Thread gameThread;

	/**
	 * Drawing canvas.
	 */
	public MazeCanvas canvas;

	/**
	 * Paused?.
	 */
	private boolean paused;

	/**
	 * Duration of a frame in ms.
	 */
	public int frameDelay;

	/**
	 * Changes the currently shown displayable.
	 * 
	 * @param displayable
	 *            the new displayable
	 */
	public void setDisplayable(Displayable displayable) {
		Display.getDisplay(this).setCurrent(displayable);
	}

	/**
	 * Makes this application run. Called by the application management
	 * software.
	 */
	public void startApp() {
		// Clearing the flag is enough to resume, because the loop thread keeps running and only
		// idles while paused.
		paused = false;
		// Startup runs only on the first call. Later calls after a pause reuse the existing canvas
		// and loop thread.
		if (gameThread == null) {
			canvas = new MazeCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			gameThread = new GameLoop(this);
			gameThread.start();
		}
	}

	/**
	 * Pauses the application.
	 */
	public void pauseApp() {
		// No thread is stopped here. The game loop sees this flag and idles until startApp clears
		// it.
		paused = true;
	}

	/**
	 * Destroys this application.
	 * 
	 * @param unconditional
	 *            <code>false</code> can reject the destroy request
	 */
	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			if (Screen.accelerometer != null) {
				Screen.accelerometer.stopSensor();
			}
		}
	}

	/**
	 * Closes the application.
	 */
	public void exit() {
		// Let's destroy the application:
		Display.getDisplay(this).setCurrent(null);
		// The sensor is stopped while the canvas still exists, before the platform is told the
		// application is gone.
		destroyApp(true);
		notifyDestroyed();
	}

	// Private getters follow

	static boolean isPaused(MyMidlet midlet) {
		// Static accessor so the game loop can read the private flag.
		return midlet.paused;
	}

}
