package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class LevelLoader {

	/**
	 * The level map, indexed as [x][y].
	 */
	public int[][] levelGrid;

	/**
	 * Text lines read from the same file as the map, following the first
	 * blank line; <code>null</code> if there are none.
	 */
	public String[] levelNames;

	public final void load(String fileName, boolean zipped) {

		// allow for the possibility of setting a null filename --
		// handle it by treating as empty string
		if (fileName == null) fileName = "";

		byte[] fileData = null;
		InputStream inputFile = null;

		try {

			inputFile = Class.class.getResourceAsStream(fileName);

			// The stream is read to its end, whatever available() reports. A missing file gives
			// a null stream, the exception is swallowed, and levelGrid becomes null.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = inputFile.read(); b != -1; b = inputFile.read()) {
				bytes.write(b);
			}
			fileData = bytes.toByteArray();
		} catch (Exception ex) {
		}
		try { inputFile.close(); } catch (Exception ex) {}

		if (fileData == null) {
			// levelNames keeps its previous value in this case.
			levelGrid = null;
			return;
		}

		// same clean-up as in ByteBuffer.readLine

		byte[] data = fileData;

		// determine the newline type

		boolean dos = false; // does the data contain '\n'? then '\r' is dropped, else turned into '\n'

		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\n') dos = true;
		}

		// parse out the useless chars

		byte[] newData = new byte[data.length];
		int i = 0;
		int j = 0;
		do {
			newData[j] = data[i++];
			if (newData[j] == ' ') continue;
			if (newData[j] == '\r') {
				if (dos) continue;
				newData[j] = '\n';
			}
			j++;
		} while (i != data.length);

		data = new byte[j];
		for (i = 0; i < data.length; i++) {
			data[i] = newData[i];
		}

		// the map width is the length of the first line

		int w;
		// The first line sets the width. Every row is assumed to be that wide, followed by a '\n'.
		for (w = 0; w < data.length; w++) {
			if (data[w] == '\n') break;
		}

		// find the end of the relevant paragraph

		for (i = 0; i != data.length; i++) {
			if (data[i] != '\n') continue;
			if (i > 0 && data[i - 1] != '\n') continue;
			break;
		}

		// For example, with "ab\ncd\n\n", w is 2 and i is 6, so h is 6 / 3 = 2.
		int h = i / (w + 1);

		levelGrid = new int[w][h];
		for (i = 0; i < w; i++) {
			for (j = 0; j < h; j++) {
				// Each cell holds the raw character code, and row j starts at offset j * (w + 1).
				levelGrid[i][j] = data[i + j * (w + 1)];
			}
		}

		int levelCount;
		for (levelCount = 0; true; levelCount++) {
			// readLine gets the raw bytes and repeats the clean-up itself.
			if (ByteBuffer.readLine(fileData, levelCount) == null) break;
		}

		if (levelCount == 0) {
			levelNames = null;
			return;
		}

		levelNames = new String[levelCount];
		for (i = 0; i < levelCount; i++) {
			levelNames[i] = ByteBuffer.readLine(fileData, i);
		}

	}

}
