/*
 * Robolectric tests for the channel list against the stub server. One test loads the list twice
 * and checks every row's text, whether its logo is hidden, and the logo's first pixel colour, so
 * logos must stay aligned with their rows. Another test points the app at a failing path and then
 * at an unreachable address, and expects no adapter in either case. The last checks that tapping a
 * header row starts nothing and tapping a channel row opens its detail screen with the row as the
 * id.
 */
package com.fenvavia.mitvrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends ServerTest {

	private ChannelListActivity activity;

	private ListView openList() {
		activity = Robolectric.setupActivity(ChannelListActivity.class);
		settle();
		// The first fragment is the ChannelListFragment that ChannelListActivity adds on first
		// creation.
		return ((ChannelListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getListView();
	}

	@Test
	public void listShowsHeadersChannelsAndEachLogoInItsRow() {
		openList();
		// The adapter constructor clears the static logo list; this second load exercises that
		// reset.
		ListView list = openList(); // a second load must not shift the logos
		ListAdapter adapter = list.getAdapter();
		String[] names = {"Canales Premium", "Canal Uno", "Canal Dos", "Canales Gratis", "Canal Tres"};
		// A 0 marks a header row, for which only GONE visibility is checked; the other values are
		// each stub logo's pixel at (0,0).
		int[] logoColours = {0, Color.rgb(200, 30, 30), Color.rgb(30, 150, 30), 0, Color.rgb(30, 60, 200)};
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			ImageView logo = (ImageView) row.findViewById(R.id.logo);
			if (logoColours[i] == 0)
				assertEquals(View.GONE, logo.getVisibility());
			else
				assertEquals(logoColours[i], ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void listStaysEmptyWhenServerIsDownOrAnswersAnError() {
		// The server is up, but this path makes the list fetch fail.
		System.setProperty("mitvrd.server", server.url() + "/missing");
		assertNull(openList().getAdapter());
		// Here the request cannot reach any server at all.
		System.setProperty("mitvrd.server", "http://127.0.0.1:9");
		assertNull(openList().getAdapter());
	}

	@Test
	public void tappingChannelOpensItsScreenAndHeaderOpensNothing() {
		ListView list = openList();
		// Rows 0 and 3 are headers; row 4 is Canal Tres.
		for (int row : new int[] {0, 3, 4}) {
			list.performItemClick(null, row, row);
			// Robolectric returns null here when no activity was started.
			Intent opened = shadowOf(activity).getNextStartedActivity();
			if (row == 4) {
				assertEquals(ChannelDetailActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals("4", opened.getStringExtra(ChannelDetailFragment.ARG_ITEM_ID));
			} else {
				assertNull(opened);
			}
		}
	}
}
