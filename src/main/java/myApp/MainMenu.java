/*
 * Main menu that acts on the start of the chosen item's text: exit, controls configuration, the
 * full game store link, help, about, or play.
 */
package myApp;

import javax.microedition.midlet.MIDlet;

import unnamed.Menu;

final class MainMenu extends Menu {

	private final MazeCanvas state;
	private final String[] controlOptions;

	MainMenu(MazeCanvas state, String title, String[] options, String[] controlOptions) {
		super(title, options);
		this.state = state;
		this.controlOptions = controlOptions;
	}

	@Override
	public void onItemSelected(String text, int index) {

		// Both an item starting with "exit" and the back action (index -1) call midlet.exit().
		if (text.startsWith("exit"))
			midlet.exit();

		if (index == -1)
			midlet.exit();

		if (text.startsWith("controls config")) {
			ControlsMenu menu = new ControlsMenu(this, false);
			menu.setKeyLabels(controlOptions);

		} else if (text.startsWith("get full game")) {

			try {
				((MIDlet) midlet).platformRequest("http://store.ovi.com/content/393036");
			} catch (Exception ex) {}

		} else if (text.startsWith("help")) {
			new LevelPackMenuAction(this, state.helpText).show();

		} else if (text.startsWith("about")) {
			new SecondaryMenuAction(this, state.aboutText).show();

		} else if (text.startsWith("play")) {
			// Play behaves as if the first entry (index 0) of the level pack menu had been chosen.
			state.levelPackMenu.onItemSelected("", 0);
		}
	}

	static MazeCanvas getState(MainMenu menu) {
		return menu.state;
	}

}
