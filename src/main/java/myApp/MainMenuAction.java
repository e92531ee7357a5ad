package myApp;

import unnamed.MessageScreen;

/**
 * Message screen that returns to the main menu.
 */
final class MainMenuAction extends MessageScreen {
	/**
	 * Outer screen.
	 */
	private final StartMenu owner;

	/**
	 * Create a new message screen.
	 * 
	 * @param owner
	 *            the owning start menu.
	 * @param s
	 *            the message to display.
	 */
	MainMenuAction(StartMenu owner, String s) {
		super(s);
		this.owner = owner;
	}

	public final void onAction() {
		// Dismissing the message goes back to the main menu, reached through the owning start
		// menu.
		StartMenu.getGame(owner).mainMenu.show();
	}
}
