/*
 * Stand-in for Google Play services' Cast API (not served). It acts as one reachable receiver:
 * a connected client launches and stops its application, joins its channels, and sends it
 * media commands, which the receiver logs under the tag CastReceiver and answers on the channel.
 */
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Cast {
	public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";
	public static final Object API = "Cast.API";
	public static final CastApi CastApi = new CastApi();

	/** The receiver's state: the application it runs, its joined channels and its media. */
	private static String runningApp;
	private static final Map<String, MessageReceivedCallback> channels = new HashMap<String, MessageReceivedCallback>();
	private static MediaInfo media;

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public abstract static class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onVolumeChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public interface ApplicationConnectionResult {
		Status getStatus();
	}

	public static final class CastOptions {
		public final CastDevice castDevice;
		public final Listener castListener;

		CastOptions(CastDevice castDevice, Listener castListener) {
			this.castDevice = castDevice;
			this.castListener = castListener;
		}

		public static Builder builder(CastDevice castDevice, Listener castListener) {
			return new Builder(castDevice, castListener);
		}

		public static final class Builder {
			private final CastDevice castDevice;
			private final Listener castListener;

			Builder(CastDevice castDevice, Listener castListener) {
				this.castDevice = castDevice;
				this.castListener = castListener;
			}

			public CastOptions build() {
				return new CastOptions(castDevice, castListener);
			}
		}
	}

	public static final class CastApi {
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, final String applicationId, boolean relaunchIfRunning) {
			final boolean connected = client.isConnected();
			if (connected)
				runningApp = applicationId;
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				public Status getStatus() {
					return new Status(connected ? Status.SUCCESS : Status.NOT_CONNECTED);
				}
			});
		}

		public void stopApplication(GoogleApiClient client) {
			if (client.isConnected()) {
				runningApp = null;
				media = null;
				channels.clear();
			}
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
			if (!client.isConnected() || runningApp == null)
				throw new IOException("no receiver application is running");
			channels.put(namespace, callbacks);
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
			channels.remove(namespace);
		}
	}

	/**
	 * The receiver takes a media command on a joined channel: load (and play or pause) media, or
	 * play or pause what it holds; it answers the new player state on that channel.
	 */
	static boolean command(GoogleApiClient client, String namespace, MediaInfo load, boolean play) {
		MessageReceivedCallback channel = channels.get(namespace);
		if (!client.isConnected() || runningApp == null || channel == null || (load == null && media == null))
			return false;
		if (load != null) {
			media = load;
			Log.i("CastReceiver", "loaded " + load);
		}
		Log.i("CastReceiver", play ? "playing" : "paused");
		channel.onMessageReceived(null, namespace, String.valueOf(play ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED));
		return true;
	}
}
