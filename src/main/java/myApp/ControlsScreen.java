/*
 * Message screen showing the controls help text. Its action reaches the shared state through the
 * owning ControlsMenu and returns to the main menu.
 */
package myApp;

import unnamed.MessageScreen;

final class ControlsScreen extends MessageScreen {

	private final ControlsMenu owner;

	ControlsScreen(ControlsMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public void onAction() {
		MazeCanvas state = MainMenu.getState(ControlsMenu.getMenu(owner));
		state.mainMenu.show();
	}
}
