/* Stand-in for Google Play services' cast device (not served): a route's extras name the receiver. */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final String deviceId;

	public CastDevice(String deviceId) {
		this.deviceId = deviceId;
	}

	/** The device that a route's extras name, or null for a route that is no cast device. */
	public static CastDevice getFromBundle(Bundle extras) {
		String deviceId = extras == null ? null : extras.getString(EXTRA_CAST_DEVICE);
		return deviceId == null ? null : new CastDevice(deviceId);
	}

	public void putInBundle(Bundle extras) {
		extras.putString(EXTRA_CAST_DEVICE, deviceId);
	}
}
