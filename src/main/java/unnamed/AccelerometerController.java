/*
 * Opens the first "acceleration" sensor that SensorManager finds for the "user" context and
 * attaches a SensorListener to it. The open connection is kept between startSensor and stopSensor,
 * so stopSensor only works after a successful start.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public final class AccelerometerController {

	private SensorConnection connection;

	public final boolean startSensor() {

		try {

			// A null or empty result means no such sensor exists, and the method reports false
			// without opening anything.
			SensorInfo sensorInfo[] = SensorManager.findSensors("acceleration", "user");
			if (sensorInfo == null) {
			
				return false;

			}

			if (sensorInfo.length == 0) {

				return false;

			}

			SensorConnection sensor = (SensorConnection)Connector.open(sensorInfo[0].getUrl());

			sensor.setDataListener(new SensorListener(this), 1);

			this.connection = sensor;

		} catch (Exception e) {

			return false;

		}

		return true;
	
	}

	public final boolean stopSensor() {

		try {

			// If no sensor was started, connection is null, so this call throws; the catch turns
			// that into false.
			connection.removeDataListener();
			connection.close();
			connection = null;

		} catch (Exception e) {

			return false;

		}

		return true;

	}

}
