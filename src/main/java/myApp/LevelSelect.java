/*
 * Pack menu that counts the levels in the chosen pack, loads the reached level from storage and
 * opens a LevelChoice with both numbers.
 */
package myApp;

import unnamed.Menu;
import unnamed.RecordStoreWrapper;

final class LevelSelect extends Menu {

	private final MazeCanvas state;

	LevelSelect(MazeCanvas state, String title, String[] options) {
		super(title, options);
		this.state = state;
	}

	@Override
	public void onItemSelected(String text, int index) {
		// Index -1 is the back action sent by Menu.
		if (index == -1) {
			state.mainMenu.show();
			return;
		}
		// Packs are numbered from 1, so menu index 0 is pack 1.
		MazeCanvas.setPackIndex(state, index + 1);
		
		int levelIndex = 1;
		String levelFileName;
		// Probes /levels/<pack>/1.txt, 2.txt and so on until one is missing. With files 1 to 3
		// present, the loop stops at 4 and the decrement below gives 3 levels.
		do {
			levelFileName = "/levels/" + MazeCanvas.getPackIndex(state) + "/" + levelIndex + ".txt";
			if (!resourceExists(levelFileName))
				break;
			levelIndex++;
		} while (true);

		levelIndex--;

		// readIntRecord yields 1 when the record cannot be read.
		MazeCanvas.setReachedLevel(state, RecordStoreWrapper.
			readIntRecord(1000 + MazeCanvas.getPackIndex(state), 1));
		
		new LevelChoice(this, "select level",
			levelIndex, MazeCanvas.getReachedLevel(state)).show();
	}

	static MazeCanvas getState(LevelSelect menu) {
		return menu.state;
	}

}
