package myApp;

import unnamed.MessageScreen;

/**
 * Message screen that returns to the main menu.
 */
final class SecondaryMenuAction extends MessageScreen {
	/**
	 * Outer screen.
	 */
	private final MainMenu owner;

	/**
	 * Create a new message screen.
	 * 
	 * @param owner
	 *            the owning main menu.
	 * @param s
	 *            the message to display.
	 */
	SecondaryMenuAction(MainMenu owner, String s) {
		super(s);
		this.owner = owner;
	}

	public final void onAction() {
		// Closing this message goes back to the main menu held in the owning main menu's state.
		MainMenu.getState(owner).mainMenu.show();
	}
}
