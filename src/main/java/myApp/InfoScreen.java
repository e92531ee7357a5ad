/*
 * Message screen showing a text. Its action returns to the main menu held in the shared state.
 */
package myApp;

import unnamed.MessageScreen;

final class InfoScreen extends MessageScreen {

	private final MazeCanvas state;

	InfoScreen(MazeCanvas state, String text) {
		super(text);
		this.state = state;
	}

	@Override
	public final void onAction() {
		state.mainMenu.show();
	}
}
