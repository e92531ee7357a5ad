/*
 * Draws a grid of numbered level cells sized to fill the screen. Levels above the unlocked count
 * show a scaled lock icon. A cursor moves by keys or touch, and choosing an unlocked level calls
 * onLevelSelected. paint recomputes titleHeight, cellSize, cellGap, columns, rows and the scaled
 * icon, and the key and pointer handlers use the values from the latest paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class LevelSelectScreen extends Screen {

	//
	//	members
	//

	//	level selection related

	private int levelCount, unlockedCount;
	/**
	 * A 1-based level number, where cell i, j holds level i + j * columns + 1.
	 */
	private int selectedLevel;

	private String title;
	private int titleHeight;

	private int cellSize;
	private int cellGap;

	private int rows, columns;

	private int cursorColumn, cursorRow;

	//	imaging

	private Image lockImage;
	private Image scaledLockImage;

	//
	//	methods
	//

	public abstract void onLevelSelected(int level);

	public LevelSelectScreen(String title, int totalLevels, int currentLevel)
	{

		levelCount = totalLevels;
		// Levels 1 to currentLevel are open; higher ones are drawn locked and cannot be chosen.
		unlockedCount = currentLevel;

		if (title != null) {

			this.title = title;

		}

		// start with the highest unlocked level

		if (currentLevel > totalLevels) {

			selectedLevel = 1;

		} else {

			selectedLevel = currentLevel;

		}

		try {

			lockImage = loadImage("/locked3.png");
			// Holds the unscaled image until paint first replaces it.
			scaledLockImage = lockImage;
	
		} catch (Exception e) {

			// If loading fails, an ExitScreen shows the exception text and lockImage stays null.
			new ExitScreen(e.toString()).show();

		}

	}

	public final void paint(Graphics graph) {

		graph.setColor(backgroundColor);
		graph.fillRect(0,0,screenWidth,screenHeight);

		Font f;

		if (screenHeight < 170) {

			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		} else if (screenHeight < 340) {
		
			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		} else {

			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

		}

		graph.setFont(f);

		int fontHeight = graph.getFont().getHeight();

		// Recomputed on each paint: one and a half font lines when there is a title, otherwise 0.
		titleHeight = 0;
		if (title != null) {

			titleHeight += fontHeight;
			titleHeight += fontHeight / 2;

		}

		if (title != null) {

			graph.setColor(blend(192));
			graph.drawString(title, screenWidth/2,titleHeight - fontHeight, Graphics.TOP | Graphics.HCENTER);

		}

		int color = blend(176);

		graph.setColor(color);
		graph.drawRect(5,5+titleHeight,screenWidth-11,screenHeight-(11+titleHeight));

		color = blend(48);

		graph.setColor(color);
		graph.fillRect(6,6+titleHeight,screenWidth - 12, screenHeight - (12 + titleHeight));

		// draw the levels
		int margin = 12;
		int i, j;
		int y = margin + titleHeight;
		int areaWidth, areaHeight;
		int area;

		areaWidth = screenWidth - margin * 2;
		areaHeight = screenHeight - (margin * 2 + titleHeight);

		graph.setColor(highlightColor);

		area = areaWidth * areaHeight;

		// Starts from a square cell whose area equals one level's share. Area 216×296 with 20
		// levels gives sqrt(3196) = 56.
		cellSize = (int)Math.sqrt(area / levelCount);

		// Shrinks the cell one pixel at a time until the grid holds every level. Continuing the
		// example, 45 fits only 3×5 = 15 cells, and 44 with gap 8 and pitch 52 fits 4×5 = 20, so
		// the loop stops there.
		while (true) {

			cellGap = (int)(cellSize * 0.2);

			int dist = cellSize + cellGap;

			columns = (areaWidth - cellGap) / dist;
			rows = (areaHeight - cellGap) / dist;

			if (columns * rows >= levelCount) {

				break;

			}

			cellSize--;

		}

		Image inputImage = lockImage;

		// The icon is 80% of the cell, for example 44 gives 35.
		int outputImageWidth = (int)(cellSize * 0.8);
		int outputImageHeight = (int)(cellSize * 0.8);

		// scale the icon, nearest neighbour

		int ix, iy;
		int[] rgbData;

		ix = inputImage.getWidth();
		iy = inputImage.getHeight();

		rgbData = new int[iy * ix];

		inputImage.getRGB(rgbData,0,inputImage.getWidth(),0,0,inputImage.getWidth(),inputImage.getHeight());

		// This is nearest-neighbour scaling with integer steps, where each remainder adds an extra
		// source pixel or row Bresenham-style. Each output row reads exactly ix source pixels in
		// total, and rowSkip then moves down iy / outputImageHeight rows. For a 64-pixel icon
		// scaled to 35, step is 1, the remainder is 29 and rowSkip is 0, so about 29 of every 35
		// output rows skip an extra source row.
		int rowSkip = iy / outputImageHeight * ix - ix;
		int rowRemainder = iy % outputImageHeight;
		int step = ix / outputImageWidth;
		int stepRemainder = ix % outputImageWidth;

		int d = 0;
		int k = 0;
		int[] scaledData = new int[outputImageWidth * outputImageHeight];
		int rowError = 0;

		for (int oy = outputImageHeight; oy > 0; oy--) {
			// This resets each row. The column extras add up to stepRemainder, so k ends each row
			// exactly ix past its start.
			int columnError = 0;
			for (int ox = outputImageWidth; ox > 0; ox--) {
				scaledData[d++] = rgbData[k];
				k += step;
				if ((columnError += stepRemainder) >= outputImageWidth) {
					columnError -= outputImageWidth;
					k += 1;
				}
			}
			k += rowSkip;
			if ((rowError += rowRemainder) >= outputImageHeight) {
				rowError -= outputImageHeight;
				k += ix;
			}
		}

		// The true flag keeps the alpha channel, so the lock icon's transparency shows over the
		// cell.
		scaledLockImage = Image.createRGBImage(scaledData,outputImageWidth,outputImageHeight,true);

		// Loops over every grid slot. drawCell leaves slots numbered above levelCount empty.
		for (i = 0; i < columns; i++) {

			for (j = 0; j < rows; j++) {

				drawCell(graph, margin + cellGap + i * (cellSize + cellGap), y + cellGap + j*(cellSize + cellGap), cellSize,cellSize, (i + j * columns) + 1, i == cursorColumn && j == cursorRow);

			}

		}

	}

	private void drawCell(Graphics graph, int x, int y, int w, int h, int level, boolean selected) {

		if (level > levelCount) {

			return;

		}

		if (selected) {

			graph.setColor(blend(96));
			graph.fillRoundRect(x,y,w,h,w/2,h/2);
			graph.setColor(highlightColor);

		} else {

			graph.setColor(blend(128));

		}

		Font f;

		f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graph.setFont(f);

		int fontHeight = f.getHeight();

		// A locked cell draws its number with the lock icon centered on top of it.
		if (level > unlockedCount) {

			// level locked

			graph.drawString(""+level,x+(w)/2,y+(h-fontHeight)/2, Graphics.TOP | Graphics.HCENTER);

			graph.drawImage(scaledLockImage,x+w/2-scaledLockImage.getWidth()/2,y+h/2-scaledLockImage.getHeight()/2, Graphics.TOP | Graphics.LEFT);

		} else {

			// level open

			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			graph.setFont(f);

			graph.drawString(""+level,x+(w)/2,y+(h-fontHeight)/2, Graphics.TOP | Graphics.HCENTER);

		}

		graph.setColor(highlightColor);
		graph.drawRoundRect(x, y, w, h, w/2, h/2);

	}

	public final void onKeyPressed(int k) {

		if (keysEnabled == false) {

			return;

		}

		// Codes 0 and 1 move the row up and down, codes 2 and 3 move the column left and right,
		// and code 4 selects.
		if (k == keyCodes[0]) {

			if (cursorRow > 0) {

				cursorRow--;

			}

		}

		if (k == keyCodes[1]) {

			cursorRow++;

			// A move is undone if it lands past the last level or outside the grid.
			if (cursorColumn + cursorRow * columns + 1 > levelCount) {

				cursorRow--;

			}

			if (cursorRow >= rows) {

				cursorRow--;

			}

		}

		if (k == keyCodes[2]) {

			if (cursorColumn > 0) {

				cursorColumn--;

			}

		}

		if (k == keyCodes[3]) {

			cursorColumn++;

			if (cursorColumn + cursorRow * columns + 1 > levelCount) {

				cursorColumn--;

			}

			if (cursorColumn >= columns) {

				cursorColumn--;

			}

		}

		// Repaints before the select check, so cursor moves are drawn even when a selection
		// follows.
		display.repaint();

		if (k == keyCodes[4]) {

			selectedLevel = cursorColumn + cursorRow * columns + 1;

			// locked
			if (selectedLevel > unlockedCount) {

				return;

			}

			onLevelSelected(selectedLevel);

		}

	}

	public final void onPointerPressed(int x,int y) {

		if (pointerEnabled == false) {

			return;

		}

		int m = 12 + titleHeight;

		// Each cell owns the gap before it. With pitch 52, x = 70 gives (70 - 12) / 52 = column 1.
		cursorColumn = (x - 12)/(cellSize + cellGap);
		cursorRow = (y - m)/(cellSize + cellGap);

		selectedLevel = cursorColumn + cursorRow * columns + 1;

		display.repaint();

		// A tap past the last level or right of the grid only moves the cursor.
		if (selectedLevel > levelCount || cursorColumn >= columns) {

			return;

		}

		if (selectedLevel > unlockedCount) {

			return;

		}

		onLevelSelected(selectedLevel);

	}

	public void onBack() {

		// Back returns to the main menu.
		display.mainMenu.show();

	}

}
