package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * List menu drawn in a frame. Keys and taps pick items, and back is reported as index -1 with
 * empty text.
 */
public abstract class Menu extends Screen {

	private String[] items;
	private int selectedIndex;
	private int contentTop;
	private int contentBottom;
	private int itemHeight;
	private String title;

	/**
	 * Create a new menu screen. The title can be <code>null</code>,
	 * in which case it will not be displayed.
	 */
	public Menu(String title, String[] items) {
		super();
		this.items = items;
		this.title = title;
		selectedIndex = 0;
	}

	/**
	 * Draws the title, the frame and the menu items, and computes the
	 * item positions used for pointer input.
	 *
	 * @param	g
	 * 		The graphics object on which to draw
	 */
	public final void paint(Graphics g) {

		// paint background
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// select the typeface
		if (screenHeight < 170) {
			// The font size depends on the screen height: small below 170 pixels, medium below
			// 400, and large otherwise.
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		} else if (screenHeight < 400) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		}

		// draw the title
		int textHeight = g.getFont().getHeight();
		contentTop = 6;
		contentBottom = screenHeight - 6;
		if (title != null) {
			g.setColor(blend(192));
			g.drawString(title, screenWidth / 2, (textHeight / 2), Graphics.TOP | Graphics.HCENTER);
			// The title uses two text heights: half above the text, then the text itself, then
			// half below it.
			contentTop += (textHeight << 1);
		}

		g.setColor(blend(176));

		// draw the outer border
		g.drawRect(5, contentTop - 1, screenWidth - 11, contentBottom - contentTop + 1);

		// draw the fill
		g.setColor(blend(48));
		g.fillRect(6, contentTop, screenWidth - 12, contentBottom - contentTop);

		// draw the menu items
		contentTop += 2;
		contentBottom -= 2;
		itemHeight = textHeight;
		// Rows grow until they fill the area. With 5 items and a 200-pixel area, growth stops at
		// 39, since 5 * 40 is not less than 200. A row never shrinks below the text height.
		while (items.length * (itemHeight + 1) < (contentBottom - contentTop)) {
			itemHeight++;
		}

		int selectColor = blend(80);
		int textColor = blend(176);
		for (int i = 0; i < items.length; i++) {
			if (i == selectedIndex) {
				// draw round selection box
				g.setColor(selectColor);
				g.fillRoundRect(12, contentTop + i * itemHeight, screenWidth - 24,
					itemHeight, itemHeight / 2, itemHeight / 2);
				// highlighted text
				g.setColor(highlightColor);
				g.drawString(items[i], screenWidth / 2, contentTop + i * itemHeight +
					((itemHeight - textHeight) / 2), Graphics.TOP | Graphics.HCENTER);
			} else {
				// normal text
				g.setColor(textColor);
				g.drawString(items[i], screenWidth / 2, contentTop + i * itemHeight +
					((itemHeight - textHeight) / 2), Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	public final void onKeyPressed(int keyCode) {
		// keyCodes holds up at index 0, down at 1, start at 4 and back at 5.
		if (!keysEnabled) return;
		if (keyCode == keyCodes[0]) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = items.length - 1;
			}
		}
		if (keyCode == keyCodes[1]) {
			selectedIndex++;
			if (selectedIndex >= items.length) {
				selectedIndex = 0;
			}
		}
		// The start and back keys skip the repaint, because the handler is expected to show the
		// next screen.
		if (keyCode == keyCodes[4]) { // start key
			this.onItemSelected(items[selectedIndex], selectedIndex);
		} else if (keyCode == keyCodes[5]) { // back key
			this.onItemSelected("", -1);
		} else { // otherwise just redraw
			display.repaint();
		}
	}

	public final void onPointerPressed(int x, int y) {
		if (!pointerEnabled) return;
		// find out which item
		for (int i = 0; i < items.length; i++) {
			// The bounds are strict, so a tap exactly on a row edge selects nothing. Positions
			// come from the last paint.
			boolean correctItem = (contentTop + i * itemHeight < y && y < contentTop + (i + 1) * itemHeight);
			if (correctItem) {
				selectedIndex = i;
				display.repaint();
				onItemSelected(items[selectedIndex], selectedIndex);
				return;
			}
		}
	}

	/**
	 * A back command is handled the same way as the back key.
	 */
	public final void onBack() {
		this.onItemSelected("", -1);
	}

	public abstract void onItemSelected(String itemText, int itemIndex);
}
