/*
 * Stand-in for Google Play services' API client (not served): it connects to the one cast
 * receiver when its Cast options name a device, and fails to connect otherwise.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

/**
 * connect here calls onConnected or onConnectionFailed before it returns, while Google Play
 * services' client returns at once and connects in the background.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private Cast.CastOptions castOptions;
	private ConnectionCallbacks connectionCallbacks;
	private OnConnectionFailedListener connectionFailedListener;
	private boolean connected;

	public void connect() {
		if (castOptions != null && castOptions.castDevice != null) {
			connected = true;
			connectionCallbacks.onConnected(null);
		} else {
			connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Object api, Cast.CastOptions options) {
			client.castOptions = options;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.connectionFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
