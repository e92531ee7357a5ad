/*
 * Level screen that advances to the next level when one is finished and saves the best reached
 * level of each pack. Exiting shows the score screen.
 */
package myApp;

import unnamed.LevelLoader;
import unnamed.RecordStoreWrapper;

final class GameScreen extends GameLevel {

	private final MazeCanvas state;

	GameScreen(MazeCanvas state, LevelLoader levels, int levelIndex) {
		super(levels, levelIndex);
		this.state = state;
	}

	@Override
	public void onExit() {
		(new ScoreScreen(this, state.thanksText)).show();
	}

	@Override
	public void onFinished() {
		MazeCanvas.nextLevelIndex(state);
		if (MazeCanvas.getLevelIndex(state) > MazeCanvas.getReachedLevel(state)) {
			MazeCanvas.setReachedLevel(state, MazeCanvas.getLevelIndex(state));
			// Progress is stored in record 1000 plus the pack index, so pack 2 uses record 1002.
			// It is written only when the new level index is above the best reached so far.
			RecordStoreWrapper.writeIntRecord(1000 + MazeCanvas.getPackIndex(state),
				MazeCanvas.getReachedLevel(state));
		}
		MazeCanvas.startCurrentLevel(state);
	}

	@Override
	public void onEnter() {
		MazeCanvas.startCurrentLevel(state);
	}

	static MazeCanvas getState(GameScreen screen) {
		return screen.state;
	}
}
