/* Stand-in for Google Play services' remote media player (not served): talks to the receiver in Cast. */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Commands go straight to the receiver in Cast, which answers on this callback;
 * setOnMetadataUpdatedListener drops its listener, while Google Play services' player calls it
 * when the metadata changes.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
	private OnStatusUpdatedListener statusListener;
	private MediaStatus mediaStatus;

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public interface MediaChannelResult {
		Status getStatus();
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
	}

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
		return result(Cast.command(client, getNamespace(), mediaInfo, autoplay));
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return result(Cast.command(client, getNamespace(), null, true));
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return result(Cast.command(client, getNamespace(), null, false));
	}

	private PendingResult<MediaChannelResult> result(final boolean done) {
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			public Status getStatus() {
				return new Status(done ? Status.SUCCESS : Status.NOT_CONNECTED);
			}
		});
	}

	/** The receiver's answer on the media channel: its new player state. */
	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
		mediaStatus = new MediaStatus(Integer.parseInt(message));
		if (statusListener != null)
			statusListener.onStatusUpdated();
	}
}
