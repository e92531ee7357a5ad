/*
 * Stand-in for the phone's JSR-256 sensor API, for MicroEmulator, which has none. Only the members
 * the game calls.
 */
package javax.microedition.sensor;

/**
 * The values of one channel of a sensor.
 */
public interface Data {

	double[] getDoubleValues();
}
