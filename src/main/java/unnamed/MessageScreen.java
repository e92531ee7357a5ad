package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Framed full-screen message, word-wrapped. Any key, tap or back calls onAction when that input is
 * enabled.
 */
public abstract class MessageScreen extends Screen {

	//
	//	members
	//

	private String message;

	//
	//	methods
	//

	public abstract void onAction();

	public MessageScreen(String message) {

		this.message = message;

	}

	public final void paint(Graphics g) {

		g.setColor(backgroundColor);
		g.fillRect(0,0,screenWidth,screenHeight);
	
		Font f;

		if (screenHeight < 200 && screenWidth < 200) {

			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		} else {

			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		}
		g.setFont(f);

		int color;
	
		color = blend(176);
		g.setColor(color);
		g.drawRect(5,5,screenWidth - 11,screenHeight - 11);

		color = blend(48);
		g.setColor(color);
		g.fillRect(6,6, screenWidth - 12, screenHeight - 12);

		if (message == null) {

			return;

		}

		if (message.length() == 0) {

			// empty string
			return;

		}

		// Wrapping width and height leave an 8-pixel margin on each side, matching the drawString
		// offset below.
		screenWidth -= 16;
		screenHeight -= 16;
		color = highlightColor;

		int height = f.getHeight();

		int v = 0;

		char[] buf = new char[message.length()];
		message.getChars(0,message.length(),buf,0);

		// cache the character widths

		int[] widths = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {

			widths[i] = f.charWidth(buf[i]);

		}

		int i = 0;

		while (true) {
			
			int width = 0, nChars = 0, last = i;
			boolean lastLine = false;

			while (true) {

				// On overflow the line is cut after the last space in it, and that space stays on
				// the line. With no space, the line ends before the current character, which then
				// starts the next line.
				if (width + widths[i] > screenWidth) {

					// no room, need a new line

					for (int j = nChars - 1; j >= 0; j--) {

						if (buf[last + j] == ' ') {

							// white space found
							nChars = j + 1;

							// the next line starts right after the white space
							i = last + nChars;
							break;

						}

					}

					break;

				}

				width += widths[i];
				nChars++;

				// The newline counts toward width but is dropped from the drawn text. The next
				// line starts after it; a final newline ends the message.
				if (buf[i] == '\n') {

					// newline should not be inserted into display

					nChars--;
					lastLine = i >= buf.length - 1;
					i++;
					break;

				}

				// The final character is included before the loop stops.
				if (i >= buf.length - 1) {

					lastLine = true;
					break;

				}

				i++;

			}

			String msg = new String(buf,last,nChars);

			g.setColor(color);
			g.drawString(msg, 8, v+8, 0);

			v += height;

			if (lastLine) {

				break;

			}

		}

	}

	public final void onKeyPressed(int k) {

		if (keysEnabled == false) {

			return;

		}

		onAction();

	}

	public final void onPointerPressed(int x,int y) {

		if (pointerEnabled == false) {

			return;

		}

		onAction();

	}

	public final void onBack() {

		onAction();

	}

}
