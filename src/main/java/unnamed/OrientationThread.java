/*
 * Every 100 ms, forever, copies the display orientation to the app orientation using the Nokia
 * Orientation API.
 */
package unnamed;

import com.nokia.mid.ui.orientation.Orientation;

final class OrientationThread extends Thread {

	public final void run() {

		while (true) {

			Orientation.setAppOrientation(Orientation.getDisplayOrientation());

			try {

				Thread.sleep(100);

			} catch (Exception e) {

			}

		}

	}

}
