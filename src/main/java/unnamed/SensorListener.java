package unnamed;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

/**
 * Sensor data listener belonging to an AccelerometerController.
 */
final class SensorListener implements DataListener {

	private final AccelerometerController controller;

	SensorListener(AccelerometerController controller) {
		this.controller = controller;
	}

	/**
	 * Called by the JSR-256 API with new sensor data; the values are read
	 * but not used.
	 */
	@Override
	public void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost) {
		// Indexes channels 0 and 1, so the data must hold at least two channels.
		double horizontal[] = data[0].getDoubleValues();
		double vertical[] = data[1].getDoubleValues();
	}

}
