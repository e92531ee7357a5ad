package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import myApp.MazeCanvas;
import myApp.MyMidlet;

/**
 * Superclass for all screens in a typical game.
 */
public abstract class Screen {

	/**
	 * Shared state for all screens. It must be set before any screen is shown, painted or given
	 * input.
	 */
	public static Random random;

	public static int screenWidth;
	public static int screenHeight;
	public static int backgroundColor;
	public static int highlightColor;
	public static boolean pointerEnabled;
	public static boolean keysEnabled;
	public static int[] keyCodes;
	public static AccelerometerController accelerometer;
	public static MazeCanvas display;
	public static MyMidlet midlet;

	/**
	 * Paints the screen on some Graphics object.
	 */
	public abstract void paint(Graphics g);

	public void onKeyPressed(int code) {}
	public void onKeyReleased(int code) {}
	public void onPointerPressed(int x, int y) {}
	public void onPointerDragged(int x, int y) {}
	public void onPointerReleased(int x, int y) {}
	public void onUpdate() {}
	public void onShow() {}
	public void onHide() {}
	public void onBack() {}

	/**
	 * @return	The highlight color with each channel scaled by
	 * 		<code>transparency / 255</code> (0 gives black, 255 the full
	 * 		highlight color), with the alpha byte set to 0xFF.
	 */
	protected static int blend(int transparency) {
		// For example, highlight 0xC08040 with transparency 128 gives red 96, green 64 and blue
		// 32, so the result is 0xFF604020.
		int blue = highlightColor & 0xFF;
		int green = (highlightColor >> 8) & 0xFF;
		int red = (highlightColor >> 16) & 0xFF;
		
		blue = blue * transparency / 255;
		green = green * transparency / 255;
		red = red * transparency / 255;

		// These caps only take effect when transparency is above 255.
		if (blue > 255) blue = 255;
		if (green > 255) green = 255;
		if (red > 255) red = 255;

		// After the two shifts below, the 0xFF ends up in the alpha byte.
		int rgb = 0xFF << 8;
		rgb += red & 0xFF;

		rgb <<= 8;
		rgb += green & 0xFF;

		rgb <<= 8;
		rgb += blue & 0xFF;

		return rgb;
	}

	/**
	 * Sets this screen as the current screen, and repaints.
	 */
	public final void show() {
		// Only swaps the current screen and repaints; onShow and onHide are not called here.
		display.gameScreen = this;
		display.repaint();
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	/**
	 * @return	<code>true</code> if and only if a resource with the
	 *		given path can be found
	 */
	public static boolean resourceExists(String resourceName) {
		// Names are resolved against java.lang.Class, so they need a leading '/' to be absolute.
		InputStream is = Class.class.getResourceAsStream(resourceName);
		if (is == null) return false;
		try { is.close(); } catch (IOException e) {}
		return true;
	}

	/**
	 * @return	The image loaded from the given resource path.
	 */
	public static Image loadImage(String resourceName) throws IOException {
		// A missing resource gives a null stream, which createImage does not accept.
		InputStream is = Class.class.getResourceAsStream(resourceName);
		Image image = Image.createImage(is);
		try { is.close(); } catch (IOException e) {}
		return image;
	}
}
