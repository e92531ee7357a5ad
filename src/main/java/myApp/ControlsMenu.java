/*
 * Key setup screen reached from the main menu. Finishing setup shows the controls help, leaving
 * returns to the main menu, and getMenu gives ControlsScreen the owning menu.
 */
package myApp;

import unnamed.KeySetupScreen;

final class ControlsMenu extends KeySetupScreen {

	private final MainMenu menu;

	ControlsMenu(MainMenu menu, boolean settings) {
		super(false);
		this.menu = menu;
	}

	@Override
	public void onSetupComplete() {
		MazeCanvas state = MainMenu.getState(menu);
		new ControlsScreen(this, MazeCanvas.getControlsHelp(state)).show();
	}

	@Override
	public void onExit() {
		MazeCanvas state = MainMenu.getState(menu);
		state.mainMenu.show();
	}

	static MainMenu getMenu(ControlsMenu controlsMenu) {
		return controlsMenu.menu;
	}

}
