package myApp;

import unnamed.KeySetupScreen;

/**
 * Key setup screen that leads on to the main menu.
 */
final class StartMenu extends KeySetupScreen {

	private final MazeCanvas game;

	StartMenu(MazeCanvas game, boolean isDemo) {
		// Passes true to the superclass, where ControlsMenu passes false.
		super(true);
		this.game = game;
	}

	/**
	 * Shows the controls help, adding the back command when pointer
	 * input is enabled.
	 */
	@Override
	public void onSetupComplete() {
		// The back command is added only when pointer input is enabled, both here and in onExit.
		if (pointerEnabled) game.addBackCommand();
		new MainMenuAction(this, MazeCanvas.getControlsHelp(game)).show();
	}

	/**
	 * Shows the main menu, adding the back command when pointer input
	 * is enabled.
	 */
	@Override
	public void onExit() {
		if (pointerEnabled) game.addBackCommand();
		game.mainMenu.show();
	}

	static MazeCanvas getGame(StartMenu menu) {
		return menu.game;
	}

}
