package com.fenvavia.mitvrd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;

/**
 * The launcher: hosts the {@link ChannelListFragment} and opens a channel's screen when one of
 * its rows is tapped. The cast state lives here so that every screen shares it.
 */
public class ChannelListActivity extends AppCompatActivity implements ChannelListFragment.Callbacks {

	public static Activity fa;
	public static boolean isLoggedIn = false;

	public static MediaRouter mMediaRouter;
	public static MediaRouteSelector mMediaRouteSelector;
	public static MediaRouter.Callback mMediaRouterCallback;
	public static CastDevice mSelectedDevice;
	public static GoogleApiClient mApiClient;
	public static Cast.Listener mCastClientListener;
	public static RemoteMediaPlayer mRemoteMediaPlayer;
	public static boolean mApplicationStarted;
	public static boolean mWaitingForReconnect;
	public static boolean mIsPlaying;
	public static boolean mVideoIsLoaded;

	/** True from before the list's download starts until the screen stops; the tasks poll it. */
	public volatile boolean isRunning;
	public volatile boolean didPressBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRunning = true;
		super.onCreate(savedInstanceState);
		fa = this;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ChannelListFragment()).commit();
		}
	}

	@Override
	protected void onStart() {
		isRunning = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isRunning = false;
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		didPressBack = true;
		super.onBackPressed();
	}

	/**
	 * Opens the channel at list row id. A header row holds no channel object, so reading it throws
	 * the JSONException that the fragment catches, and nothing opens.
	 */
	@Override
	public void onItemSelected(String id) throws JSONException {
		ChannelListFragment.channelInfo.getJSONObject(Integer.parseInt(id));
		Intent detailIntent = new Intent(this, ChannelDetailActivity.class);
		detailIntent.putExtra(ChannelDetailFragment.ARG_ITEM_ID, id);
		startActivity(detailIntent);
	}
}
