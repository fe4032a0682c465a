/* Stand-in for Google Play services' status of a call (not served). */
package com.google.android.gms.common.api;

public class Status {
	public static final int SUCCESS = 0;
	public static final int NOT_CONNECTED = 4;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}
}
