/*
 * Message screen whose action exits the MIDlet.
 */
package unnamed;

final class ExitScreen extends MessageScreen {

	ExitScreen(String text) {
		super(text);
	}

	@Override
	public void onAction() {
		midlet.exit();
	}
}
