/*
 * Level selection screen for one pack. Choosing a level passes its number to the shared state's
 * selectLevel, and going back shows the level pack menu.
 */
package myApp;

import unnamed.LevelSelectScreen;

final class LevelChoice extends LevelSelectScreen {

	private final LevelSelect owner;

	LevelChoice(LevelSelect owner, String title, int totalLevels, int reachedLevel) {
		super(title, totalLevels, reachedLevel);
		this.owner = owner;
	}

	@Override
	public void onLevelSelected(int selected) {
		LevelSelect.getState(owner).selectLevel(selected);
	}

	@Override
	public void onBack() {
		LevelSelect.getState(owner).levelPackMenu.show();
	}

}
