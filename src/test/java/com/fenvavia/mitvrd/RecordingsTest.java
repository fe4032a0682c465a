/*
 * Robolectric tests for the recordings screen against the stub server. They check the day groups,
 * the text of programme rows, and the extras of the player Intent a tapped programme starts, in
 * 240p and then in 720p after the action bar switch is turned on. One test keeps a row view built
 * for the first day, builds one for the second day, and then taps the first, which must still open
 * the first day's programme. Another checks a channel whose recordings span a single day.
 */
package com.fenvavia.mitvrd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest extends ServerTest {
	private RecordingsViewActivity activity;

	/**
	 * Opens the channel at the given list row, then its recordings, and returns the list's
	 * adapter.
	 */
	private ExpandableListAdapter openRecordings(String row) {
		activity = openRecordingsOf(row);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return ((ExpandableListView) content.getChildAt(0)).getExpandableListAdapter();
	}

	private View programme(ExpandableListAdapter adapter, int day, int row) {
		// Asks for a fresh view with no convertView and no parent.
		return adapter.getChildView(day, row, false, null, null);
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void recordingsShowByDayAndOpenInTheChosenQuality() {
		// Channel row 1 has recordings on two days.
		ExpandableListAdapter adapter = openRecordings("1");
		assertEquals(2, adapter.getGroupCount());
		assertEquals("2026-12-16", text(adapter.getGroupView(0, false, null, null)));
		// The same text is expected whether the group is expanded or collapsed.
		assertEquals("2026-12-17", text(adapter.getGroupView(1, true, null, null)));
		assertEquals("20:00 - Noticias de la noche", text(programme(adapter, 0, 0)));
		// The third programme of the first day keeps its trailing newline exactly as the server
		// sent it.
		assertEquals("22:00 - .....Continuaci\u00f3n\n", text(programme(adapter, 0, 2)));

		// With the switch off, the tap opens the 240p file.
		programme(adapter, 0, 0).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// "?userInfo" is in the URL at this point; the player is expected to add the user details
		// when it plays.
		assertEquals("http://media-app.example/vod/noticias_1612_240p.mp4?userInfo", play.getStringExtra("url"));
		assertEquals("http://media-app.example/cast/noticias_1612_240p.mp4?userInfo", play.getStringExtra("chromecast_url"));
		assertEquals("240p", play.getStringExtra("quality"));
		assertEquals("noticias_1612", play.getStringExtra("prg_title"));
		assertEquals("2026-12-16 - 20:00", play.getStringExtra("prg_time"));
		assertEquals("Canal Uno", play.getStringExtra("channelName"));
		assertEquals("1", play.getStringExtra("channelId"));
		assertEquals("uno.png", play.getStringExtra("channelLogo"));

		// With the switch on, the next tap picks the 720p file.
		RecordingsViewActivity.actionBarSwitch.setChecked(true);
		programme(adapter, 1, 0).performClick();
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://media-app.example/vod/manana_1712_720p.mp4?userInfo", play.getStringExtra("url"));
		assertEquals("720p", play.getStringExtra("quality"));
	}

	@Test
	public void programmeOfFirstDayOpensWhileSecondDayIsExpanded() {
		ExpandableListAdapter adapter = openRecordings("1");
		// Kept while a view for another day is built next, to check that each row keeps its own
		// programme.
		View film = programme(adapter, 0, 1);
		programme(adapter, 1, 0);
		film.performClick();
		assertEquals("pelicula_1612", shadowOf(activity).getNextStartedActivity().getStringExtra("prg_title"));
	}

	@Test
	public void oneDayListShowsItsDescriptions() {
		// Channel row 4 has a single day, whose first row still shows time and title.
		assertEquals("09:00 - Dibujos animados", text(programme(openRecordings("4"), 0, 0)));
	}
}
