/*
 * Robolectric tests for the channel screen, run against the stub server from ServerTest.
 * openChannel loads the channel list first, because the detail screen reads channelInfo by row.
 * The first test checks the title, the stream URI, a GMT-4 clock that ticks each second and stops
 * once the screen is destroyed, and the loading indicator's alpha before and after the player is
 * prepared. The second test checks that the guide shows at once and is fetched again only on a
 * quarter-hour tick, even after the fragment's view is recreated. Background tasks run only when
 * settle or executor.runAll is called.
 */
package com.fenvavia.mitvrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailTest extends ServerTest {
	/**
	 * Kept so the test can drive the screen's lifecycle down to destroy.
	 */
	private ActivityController<ChannelDetailActivity> channel;

	/** Loads the list, then opens the channel at list row id. */
	private ChannelDetailActivity openChannel(String row) {
		Robolectric.setupActivity(ChannelListActivity.class);
		settle();
		Intent intent = new Intent().putExtra(ChannelDetailFragment.ARG_ITEM_ID, row);
		channel = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup();
		// Runs the guide download, so the guide is in place when this returns.
		settle();
		return channel.get();
	}

	private void tick() {
		// Advances the main looper's clock by one second, which fires the clock's pending
		// per-second update.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void clockTicksInGmtMinus4AndStreamPlaysWithIndicatorHidden() throws Exception {
		ChannelDetailActivity activity = openChannel("4");
		assertEquals("Canal Tres", activity.getTitle());
		assertEquals("http://media-server.example/live/tres.m3u8", shadowOf(activity.videoview).getVideoURIString());

		TextView clock = (TextView) activity.findViewById(R.id.clock);
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT-4"));
		String shown = clock.getText().toString();
		// A real sleep is needed because the clock reads the system time while tick only advances
		// the scheduler.
		Thread.sleep(1000);
		tick();
		assertNotEquals(shown, clock.getText().toString());
		long now = System.currentTimeMillis();
		// Either second is accepted, because a second boundary may pass between the update and
		// this read.
		assertTrue(Arrays.asList(df.format(new Date(now)), df.format(new Date(now - 1000))).contains(clock.getText().toString()));
		// The indicator is expected to stay fully visible until the player is prepared.
		assertEquals(1f, activity.indicator.getAlpha(), 0f);

		// Fakes the prepared callback, which calls start() and is expected to hide the indicator.
		shadowOf(activity.videoview).getOnPreparedListener().onPrepared(null);
		tick();
		assertTrue(activity.videoview.isPlaying());
		assertEquals(0f, activity.indicator.getAlpha(), 0f);

		// Once the screen is gone, its clock stops.
		channel.pause().stop().destroy();
		// Read after destroy; no further tick may change it.
		shown = clock.getText().toString();
		Thread.sleep(1000);
		tick();
		assertEquals(shown, clock.getText().toString());
	}

	@Test
	public void guideShowsAtOnceAndIsFetchedAgainOnTheQuarterHour() throws Exception {
		ChannelDetailActivity activity = openChannel("1");
		TextView epg = (TextView) activity.findViewById(R.id.epg);
		// The guide loads on open, without waiting for a quarter hour.
		assertEquals("06:00 - Buenos Dias\n12:00 - Noticias al Mediodia\n", epg.getText().toString());
		// The fragment's view made again still fetches the guide once a quarter hour.
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment fragment = fragments.findFragmentById(R.id.channel_detail_container);
		// Detaching and attaching recreates the fragment's view, which must keep the quarter-hour
		// refresh going.
		fragments.beginTransaction().detach(fragment).commitNow();
		fragments.beginTransaction().attach(fragment).commitNow();

		TimeZone zone = TimeZone.getDefault();
		try {
			// One second past a quarter must not fetch; exactly on the quarter must fetch once.
			for (int offQuarter : new int[] {1, 0}) {
				epg.setText("");
				// The fragment reads the quarter hour in the default zone: shift it so that the next
				// tick falls offQuarter seconds past a quarter hour.
				Thread.sleep(1000 - System.currentTimeMillis() % 1000);
				// Seconds past the quarter hour in GMT-4; since four hours is a whole number of
				// quarters, this is the same as in UTC.
				long wall = (System.currentTimeMillis() / 1000 - 4 * 3600) % 900;
				// Shifts the default zone so the next tick lands offQuarter seconds past a
				// quarter; with wall 300 and offQuarter 0 the offset is -300 s.
				TimeZone.setDefault(new SimpleTimeZone((int) (offQuarter - wall) * 1000, "test"));
				tick();
				// runAll returns how many tasks ran: one guide download on the quarter, none
				// otherwise.
				assertEquals(offQuarter == 0 ? 1 : 0, executor.runAll());
				settle();
				assertEquals(offQuarter == 0, epg.getText().length() > 0);
			}
		} finally {
			// Restores the zone so later tests see the real default.
			TimeZone.setDefault(zone);
		}
	}
}
