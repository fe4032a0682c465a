/*
 * Robolectric tests for VideoPlayerActivity against the stub server. openPlayer clears the login,
 * then walks list, channel, recordings and the first programme, and builds the player from the
 * Intent that the recordings screen started. The tests cover a player started without a URL, the
 * logged-out detour through LoginActivity and the playback URL that carries the session, playing a
 * remote URL and the toast when the server is down, closing every screen when another app is on
 * top, and casting through MediaRouter. Cast state is read from static fields of
 * ChannelListActivity, so it is shared across screens.
 */
package com.fenvavia.mitvrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.google.android.gms.cast.CastDevice;

import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends ServerTest {
	/**
	 * Kept so a test can later check that this screen was closed as well.
	 */
	private RecordingsViewActivity recordings;

	/** Opens the first recording of channel 1 in the player, logged out. */
	private ActivityController<VideoPlayerActivity> openPlayer() {
		// Nulling both statics puts the player in a logged-out state.
		LoginActivity.userId = null;
		LoginActivity.session = null;
		recordings = openRecordingsOf("1");
		// The recordings list is the first child of the content frame.
		ExpandableListView list = (ExpandableListView) ((ViewGroup) recordings.findViewById(android.R.id.content)).getChildAt(0);
		// Clicking the first programme of the first day starts the player Intent.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(recordings).getNextStartedActivity()).setup();
		settle();
		return player;
	}

	private void logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The click starts LoginTask, and settle runs it to completion.
		login.findViewById(R.id.login).performClick();
		settle();
	}

	private VideoView videoView(Activity player) {
		return (VideoView) player.findViewById(R.id.videoView);
	}

	@Test(expected = IllegalArgumentException.class)
	public void playerWithoutUrlRefusesToStart() {
		// An Intent with no extras must throw during create.
		Robolectric.buildActivity(VideoPlayerActivity.class).create();
	}

	@Test
	public void recordingAsksForLoginThenPlaysWithTheSessionAndIsTracked() {
		ActivityController<VideoPlayerActivity> player = openPlayer();
		// A logged-out player starts LoginActivity with alert=session.
		Intent alert = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("session", alert.getStringExtra("alert"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, alert).setup().get();
		assertEquals(login.getString(R.string.session_ended), ShadowToast.getTextOfLatestToast());
		// An empty password is rejected before any request is sent.
		logIn(login, "ana", "");
		assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		// Wrong credentials toast login_failed and keep the form open.
		logIn(login, "ana", "wrong");
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		logIn(login, "ana", "clave123");
		assertTrue(login.isFinishing());
		assertTrue(ChannelListActivity.isLoggedIn);

		// A pause and resume makes the player try again now that a session exists.
		player.pause().resume();
		settle();
		// The URL is the recording's vod URL with the stub's userId 7, the current session token
		// and the channel id appended.
		assertEquals("http://media-app.example/vod/noticias_1612_240p.mp4?&userId=7&token=" + LoginActivity.session + "&channel=1",
				shadowOf(videoView(player.get())).getVideoURIString());
		// The analytics hit, logged under GAv4, names the channel, programme and quality.
		assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.endsWith("screenview Canal Uno/noticias_1612/240p"));

		// Playback finishing is expected to close the player.
		shadowOf(videoView(player.get())).getOnCompletionListener().onCompletion(null);
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void remoteVideoPlaysItsUrlAndPlayerSaysSoWhenServerIsDown() {
		// Logging in first means the player goes straight to playback.
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana", "clave123");
		Activity list = Robolectric.setupActivity(ChannelListActivity.class);
		// Entry point usable from any Activity; it starts the player with this URL.
		VideoPlayerActivity.showRemoteVideo(list, "http://media-app.example/vod/x.mp4");
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		settle();
		assertEquals("http://media-app.example/vod/x.mp4", shadowOf(videoView(player.get())).getVideoURIString());

		// With the server stopped, the resume fetch fails and must toast unablefetchserver.
		server.stop();
		player.pause().resume();
		settle();
		assertEquals(list.getString(R.string.unablefetchserver), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherAppOnTopResetsTheTokenAndClosesEveryScreen() throws Exception {
		ActivityController<VideoPlayerActivity> player = openPlayer();
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana", "clave123");
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		Context app = RuntimeEnvironment.getApplication();
		// The fake task list puts another app's activity on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		// Pausing the player is what triggers the check for another app on top.
		player.pause();
		settle();
		// Covers the player, the recordings screen, and the screens reached through their static
		// fa fields.
		for (Activity screen : new Activity[] {player.get(), recordings, ChannelDetailActivity.fa, ChannelListActivity.fa})
			assertTrue(screen.isFinishing());
		// Asks the stub server for member 7's token directly; an empty session_id shows it was
		// reset.
		String token = new String(new URL(server.url() + "/mobile/rENewtOKeN.php?iDOfmEMbeR=7").openStream().readAllBytes(), "UTF-8");
		assertEquals("[{\"session_id\":\"\"}]", token);
	}

	@Test
	public void castsTheRecordingToTheSelectedReceiverAndTearsDownWhenUnselected() {
		ActivityController<VideoPlayerActivity> player = openPlayer();
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana", "clave123");
		Bundle extras = new Bundle();
		// Stores the CastDevice in the route's extras, so selecting the route yields a receiver.
		new CastDevice("receiver").putInBundle(extras);
		MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
		// Selecting the route is expected to connect and start the cast application before
		// returning.
		router.selectRoute(new MediaRouter.RouteInfo(extras));
		assertTrue(ChannelListActivity.mApplicationStarted);

		player.pause().resume();
		settle();
		VideoView videoView = videoView(player.get());
		// Once prepared while casting, the local view is disabled, the cast label is shown and the
		// media loads on the receiver.
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		assertFalse(videoView.isEnabled());
		assertEquals(1f, player.get().findViewById(R.id.chromecastLabelRecordings).getAlpha(), 0f);
		assertTrue(ChannelListActivity.mVideoIsLoaded);
		// The stub receiver logs the loaded URL, metadata and images under CastReceiver.
		String loaded = ShadowLog.getLogsForTag("CastReceiver").get(0).msg;
		assertTrue(loaded, loaded.startsWith("loaded http://media-app.example/cast/noticias_1612_240p.mp4?&userId=7&token="
				+ LoginActivity.session + "&channel=1 "));
		assertTrue(loaded, loaded.endsWith("{title=Canal Uno, subtitle=2026-12-16 - 20:00} images [" + server.url() + "/uploads/uno.png]"));

		assertTrue(ChannelListActivity.mIsPlaying);
		// Each call toggles remote playback: pause, then play.
		player.get().controlVideo();
		assertFalse(ChannelListActivity.mIsPlaying);
		player.get().controlVideo();
		assertTrue(ChannelListActivity.mIsPlaying);

		// Unselecting tears everything down: no API client, application stopped, label hidden,
		// local view enabled again.
		router.unselect(0);
		assertNull(ChannelListActivity.mApiClient);
		assertFalse(ChannelListActivity.mApplicationStarted);
		assertEquals(0f, player.get().findViewById(R.id.chromecastLabelRecordings).getAlpha(), 0f);
		assertTrue(videoView.isEnabled());
	}

	@Test
	public void routeWithoutReceiverFailsToConnectAndTearsDown() {
		ActivityController<VideoPlayerActivity> player = openPlayer();
		// A route with empty extras carries no CastDevice, so connecting fails and the state stays
		// cleared.
		MediaRouter.getInstance(RuntimeEnvironment.getApplication()).selectRoute(new MediaRouter.RouteInfo(new Bundle()));
		assertNull(ChannelListActivity.mApiClient);
		assertNull(ChannelListActivity.mSelectedDevice);
		assertFalse(ChannelListActivity.mApplicationStarted);
		assertTrue(videoView(player.get()).isEnabled());
	}
}
