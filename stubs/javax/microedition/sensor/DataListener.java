/*
 * Stand-in for the phone's JSR-256 sensor API, for MicroEmulator, which has none. Only the members
 * the game calls.
 */
package javax.microedition.sensor;

/**
 * Receives the readings of a sensor, one Data per channel.
 */
public interface DataListener {

	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
