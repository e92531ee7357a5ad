/*
 * Stand-in for the phone's JSR-256 sensor API, for MicroEmulator, which has none. Only the members
 * the game calls.
 */
package javax.microedition.sensor;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * An open sensor. A listener that is set gets the sensor's readings until it is removed or the
 * connection is closed.
 */
public interface SensorConnection extends Connection {

	void setDataListener(DataListener listener, int bufferSize);

	void removeDataListener();

	void close() throws IOException;
}
