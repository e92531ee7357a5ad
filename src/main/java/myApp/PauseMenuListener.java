package myApp;

import unnamed.Menu;

/**
 * Pause menu.
 */
final class PauseMenuListener extends Menu {
	/**
	 * Level restarted or exited from this menu.
	 */
	private final GameLevel gameTarget;

	/**
	 * Level resumed from this menu.
	 */
	private final GameLevel resumeTarget;
	/**
	 * Create a new menu with the specified title and items.
	 * 
	 * @param gameTarget
	 *            level restarted or exited from this menu.
	 * @param title
	 *            the title of the menu
	 * @param items
	 *            items contained in this menu
	 * @param resumeTarget
	 *            level resumed from this menu.
	 */
	PauseMenuListener(GameLevel gameTarget, String title, String[] items, GameLevel resumeTarget) {
		super(title, items);
		this.gameTarget = gameTarget;
		this.resumeTarget = resumeTarget;
	}

	public final void onItemSelected(String command, int index) {
		// An empty command resumes. The command must not be null, since it is dereferenced here.
		if (command.length() == 0) {
			resumeTarget.show();
		}

		// The checks are prefix matches and independent of each other, not else-if, so longer
		// labels starting with these words still match.
		if (command.startsWith("resume"))
			resumeTarget.show();
		if (command.startsWith("restart"))
			gameTarget.onEnter();
		if (command.startsWith("exit"))
			gameTarget.onExit();

	}
}
