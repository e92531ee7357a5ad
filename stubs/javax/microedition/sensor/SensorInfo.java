/*
 * Stand-in for the phone's JSR-256 sensor API, for MicroEmulator, which has none. Only the members
 * the game calls.
 */
package javax.microedition.sensor;

/**
 * Describes one sensor of the stand-in phone.
 */
public final class SensorInfo {

	final String quantity;
	final String contextType;
	private final String url;

	SensorInfo(String quantity, String contextType, String url) {
		this.quantity = quantity;
		this.contextType = contextType;
		this.url = url;
	}

	/**
	 * @return	the URL that Connector.open takes to reach this sensor
	 */
	public String getUrl() {
		return url;
	}
}
