/*
 * Stand-in for the phone's acceleration sensor. MicroEmulator's Connector hands each "sensor:" URL
 * to this class, so it lives on the emulator's class path beside the JSR-256 stand-in.
 */
package org.microemu.cldc.sensor;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import org.microemu.cldc.ClosedConnection;

/**
 * The phone lies at rest: every 100 ms a set listener is handed a reading of two channels, the x
 * and y acceleration, both 0.
 */
public class Connection implements ClosedConnection, SensorConnection, Runnable {

	private DataListener listener;
	private int bufferSize;
	private Thread reader;
	private int readings;

	public javax.microedition.io.Connection open(String name) {
		return new Connection();
	}

	public synchronized void setDataListener(DataListener listener, int bufferSize) {
		this.listener = listener;
		this.bufferSize = bufferSize;
		if (reader == null) {
			reader = new Thread(this, "acceleration sensor");
			reader.setDaemon(true);
			reader.start();
		}
	}

	public synchronized void removeDataListener() {
		listener = null;
		reader = null;
		notifyAll();
	}

	public void close() {
		removeDataListener();
	}

	public void run() {
		while (true) {
			DataListener l;
			Data[] channels;
			synchronized (this) {
				if (reader != Thread.currentThread()) {
					return;
				}
				l = listener;
				channels = new Data[] { channel(), channel() };
			}
			l.dataReceived(this, channels, false);
			synchronized (this) {
				readings++;
				try {
					wait(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private Data channel() {
		final double[] values = new double[bufferSize];
		return new Data() {
			public double[] getDoubleValues() {
				return values;
			}
		};
	}
}
