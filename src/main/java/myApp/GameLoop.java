package myApp;

import unnamed.Screen;

/**
 * Game loop.
 */
final class GameLoop extends Thread {
	/**
	 * Container game application.
	 */
	private final MyMidlet midlet;

	/**
	 * Needs a reference to the application in order to check when it's paused
	 * to also pause the loop.
	 * 
	 * @param midlet
	 *            the container midlet.
	 */
	GameLoop(MyMidlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		while (true) {
			// While paused, the flag is polled every 30 ms. An interrupted sleep just retries the
			// check.
			if (MyMidlet.isPaused(midlet))
				try {
					sleep(30);
					continue;
				} catch (Exception e) {
					continue;
				}
			try {
				// An interrupted sleep is ignored and the frame runs anyway.
				sleep(midlet.frameDelay);
			} catch (Exception e) {
			}

			// Tell the currently visible screen to update its state.
			Screen screen = midlet.canvas.gameScreen;
			if (screen != null) {
				screen.onUpdate();
			}
		}
	}
}
