/*
 * Lists one channel's recordings grouped by day. onCreate parses the channel JSON passed by
 * ChannelDetailActivity into static fields, makes an ExpandableListView the whole content view,
 * and places a "720p" Switch in the action bar. RecordingsTask downloads the recordings, groups
 * them by "prg_date" in the order days first appear, and builds a MyExpandableAdapter off the main
 * thread. The main thread then gives the adapter the layout inflater and attaches it, or shows a
 * toast when the download or parse failed.
 */
package com.fenvavia.mitvrd;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's recordings by day. The switch in the action bar picks the quality: off 240p, on
 * 720p. The static fields describe the channel for {@link MyExpandableAdapter} and the player.
 */
public class RecordingsViewActivity extends AppCompatActivity {

	public static Activity fa;
	/**
	 * Static, so its checked state can be read when a programme is tapped rather than when the
	 * list is built.
	 */
	public static Switch actionBarSwitch;
	public static String vod_url, vod_url_chromecast, channelName, channelId, channelLogo;

	private ExpandableListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fa = this;
		// Built in code as the only content, which is why the tests find it as the first child of
		// android.R.id.content.
		list = new ExpandableListView(this);
		setContentView(list);

		actionBarSwitch = new Switch(this);
		actionBarSwitch.setText("720p");
		// Needed for the action bar to display the custom Switch view.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarSwitch);

		try {
			// This is the string written by ChannelDetailActivity; a parse failure leaves earlier
			// static values in place.
			JSONObject channel = new JSONObject(getIntent().getStringExtra("channel"));
			channelId = channel.getString("ch_id");
			channelName = channel.optString("ch_title", channel.optString("name"));
			channelLogo = channel.getString("ch_logo");
			vod_url = channel.getString("vod_url");
			vod_url_chromecast = channel.getString("vod_url_chromecast");
			setTitle(channelName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With "ch_id" 1 the query ends in "recordings.php?channel=1".
		new RecordingsTask().execute(MyApplication.server("media-server.example") + "/mobile/recordings.php?channel=" + channelId);
	}

	/** Groups the programmes by day: the day labels, and per day the programmes and their descriptions. */
	class RecordingsTask extends AsyncTask<String, Void, MyExpandableAdapter> {

		@Override
		protected MyExpandableAdapter doInBackground(String... urls) {
			try {
				String data = MyApplication.fetch(new HttpGet(urls[0]));
				if (data == null)
					return null;
				JSONArray programmes = new JSONArray(data);
				// Three parallel lists: index g in each one refers to the same day.
				ArrayList<String> days = new ArrayList<String>();
				ArrayList<Object> children = new ArrayList<Object>();
				ArrayList<Object> descriptions = new ArrayList<Object>();
				for (int i = 0; i < programmes.length(); i++) {
					JSONObject programme = programmes.getJSONObject(i);
					String day = programme.getString("prg_date");
					// Days keep first-seen order and are not sorted; a new day gets an empty
					// programme list and an empty description list at the same index.
					if (!days.contains(day)) {
						days.add(day);
						children.add(new ArrayList<JSONObject>());
						descriptions.add(new ArrayList<Object>());
					}
					// The lookup by value also puts a day that appears again later, out of
					// sequence, into its existing group.
					int group = days.indexOf(day);
					((ArrayList<JSONObject>) children.get(group)).add(programme);
					((ArrayList<Object>) descriptions.get(group)).add(programme.getString("prg_desc"));
				}
				// Built in the background without an inflater; the inflater is attached on the
				// main thread in onPostExecute.
				return new MyExpandableAdapter(days, children, descriptions);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(MyExpandableAdapter adapter) {
			// Null means the fetch failed or the JSON could not be parsed; the list is left
			// without an adapter.
			if (adapter == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.unablefetchserver), Toast.LENGTH_LONG).show();
				return;
			}
			// Must happen before setAdapter, because the list asks the adapter for views as soon
			// as it is attached.
			adapter.setInflater(getLayoutInflater(), RecordingsViewActivity.this);
			list.setAdapter(adapter);
		}
	}
}
