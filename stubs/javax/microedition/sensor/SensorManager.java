/*
 * Stand-in for the phone's JSR-256 sensor API, for MicroEmulator, which has none. Only the members
 * the game calls. Not packed into the MIDlet jar: it goes on the emulator's class path.
 */
package javax.microedition.sensor;

/**
 * The stand-in phone has one sensor: an accelerometer in the "user" context.
 */
public final class SensorManager {

	private static final SensorInfo ACCELERATION =
		new SensorInfo("acceleration", "user", "sensor:acceleration;contextType=user");

	private SensorManager() {}

	/**
	 * @return	the sensors measuring quantity in contextType; a <code>null</code> argument
	 *		matches any
	 */
	public static SensorInfo[] findSensors(String quantity, String contextType) {
		if ((quantity == null || quantity.equals(ACCELERATION.quantity))
				&& (contextType == null || contextType.equals(ACCELERATION.contextType))) {
			return new SensorInfo[] { ACCELERATION };
		}
		return new SensorInfo[0];
	}
}
