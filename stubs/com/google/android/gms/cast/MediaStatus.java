/* Stand-in for Google Play services' cast media status (not served). */
package com.google.android.gms.cast;

public class MediaStatus {
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;

	private final int playerState;

	MediaStatus(int playerState) {
		this.playerState = playerState;
	}

	public int getPlayerState() {
		return playerState;
	}
}
