/*
 * Stores one sensor sample with its timestamp scaled by 10^-9, from nanoseconds to seconds.
 * getRawTimestamp scales it back and truncates toward zero.
 */
package com.meituan.android.common.locate.megrez.library.model;

public class SensorData {
	public double timestamp;
	public int sensorType;
	public float[] data;

	public SensorData(double localTimestamp, int localSensorType, float[] localData) {
		this.timestamp = Math.pow(10, -9) * localTimestamp;
		this.sensorType = localSensorType;
		this.data = localData;
	}

	public long getRawTimestamp() {
		return (long) (timestamp * Math.pow(10, 9));
	}
}
