/*
 * Shows one channel, chosen by its row index in the channel list. onCreate looks the channel's
 * JSON up in ChannelListFragment.channelInfo, sets the title and the live stream URI, and adds a
 * ChannelDetailFragment on first creation only. Playback starts once the player reports it is
 * prepared. The recordings button hands the whole channel JSON, as a string, to
 * RecordingsViewActivity. EPGTask downloads and formats the guide on a background thread, and the
 * main thread sets the text only when it got a result.
 */
package com.fenvavia.mitvrd;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's screen: the {@link ChannelDetailFragment} with its clock, the live stream, the
 * programme guide and a way to the channel's recordings.
 */
public class ChannelDetailActivity extends AppCompatActivity {

	/**
	 * Holds the most recently created instance so that code outside this class can reach the
	 * screen, for example to finish it.
	 */
	public static Activity fa;

	ProgressBar indicator;
	VideoView videoview;
	private TextView epg;
	private JSONObject channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_detail);
		fa = this;
		indicator = (ProgressBar) findViewById(R.id.indicator);
		videoview = (VideoView) findViewById(R.id.videoview);
		epg = (TextView) findViewById(R.id.epg);

		// channelInfo is aligned with the list rows, so the tapped row is the channel's index.
		String id = getIntent().getStringExtra(ChannelDetailFragment.ARG_ITEM_ID);
		try {
			// The row index is the channelInfo index as it stands, header rows counted; in the
			// tests row "4" is Canal Tres.
			channel = ChannelListFragment.channelInfo.getJSONObject(Integer.parseInt(id));
			// Falls back to "name" when there is no "ch_title"; if both are missing, optString
			// gives an empty title.
			setTitle(channel.optString("ch_title", channel.optString("name")));
			videoview.setVideoURI(Uri.parse(channel.getString("ch_stream")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After a configuration change the fragment manager restores the fragment itself, so
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(ChannelDetailFragment.ARG_ITEM_ID, id);
			ChannelDetailFragment fragment = new ChannelDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.channel_detail_container, fragment).commit();
		}

		// The URI set above prepares asynchronously, so start() is only called from this callback.
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoview.start();
			}
		});

		findViewById(R.id.recordings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChannelDetailActivity.this, RecordingsViewActivity.class);
				// A JSONObject cannot go in an Intent directly, so it travels as text and
				// RecordingsViewActivity parses it back.
				intent.putExtra("channel", channel.toString());
				startActivity(intent);
			}
		});

		// Must run after channel is set, because the URL is built from its "ch_id".
		getEPG();
	}

	/** Fetches this channel's programme guide and shows it, a line a programme. */
	public void getEPG() {
		// With "ch_id" 1 the query ends in "epg.php?channel=1"; a missing id leaves the parameter
		// empty.
		new EPGTask().execute(MyApplication.server("media-server.example") + "/mobile/epg.php?channel=" + channel.optString("ch_id"));
	}

	class EPGTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				// A null body ends the task with no guide, leaving the text view as it was.
				String data = MyApplication.fetch(new HttpGet(urls[0]));
				if (data == null)
					return null;
				JSONArray programmes = new JSONArray(data);
				StringBuilder guide = new StringBuilder();
				for (int i = 0; i < programmes.length(); i++) {
					JSONObject programme = programmes.getJSONObject(i);
					// Each programme becomes "HH:MM - title" plus a newline, for example "06:00 -
					// Buenos Dias\n"; the time is read under the server's own key for the
					// formatted time.
					guide.append(programme.getString("date_format(prg_time,'%H:%i')")).append(" - ")
							.append(programme.getString("prg_title")).append('\n');
				}
				return guide.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached on any I/O or JSON error, so a single programme with a missing key drops the
			// whole guide.
			return null;
		}

		@Override
		protected void onPostExecute(String guide) {
			// Runs on the main thread, so it is the only place that touches the view.
			if (guide != null)
				epg.setText(guide);
		}
	}
}
