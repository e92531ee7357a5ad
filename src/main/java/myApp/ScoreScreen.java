/*
 * Message screen shown when leaving a game. Its action returns to the main menu through the owning
 * GameScreen's state.
 */
package myApp;

import unnamed.MessageScreen;

final class ScoreScreen extends MessageScreen {

	private final GameScreen owner;

	ScoreScreen(GameScreen owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void onAction() {
		GameScreen.getState(owner).mainMenu.show();
	}
}
