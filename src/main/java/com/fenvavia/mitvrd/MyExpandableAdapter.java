/*
 * Binds an expandable list whose group headers are labels and whose child rows show a program's
 * start time, plus EPG text when there is any. Clicking a child row stores its group and child
 * index and calls openRecording. openRecording reads the program title from that row's JSONObject
 * and fills an Intent for VideoPlayerActivity, taking the URL templates and channel details from
 * static fields of RecordingsViewActivity. setInflater must run before any row is bound, because
 * both view getters and openRecording depend on what it sets.
 */
package com.fenvavia.mitvrd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups come from parentItems. The child JSONObject list for a group, and its EPG text list, sit
 * at the same index in childItems and epgItems.
 */
@SuppressLint("NewApi")
public class MyExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> parentItems;
	private ArrayList<Object> childItems;
	private ArrayList<JSONObject> child;
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<Object> epgItems;
	private ArrayList<Object> epg;
	/**
	 * Both start at -1 and are set only by a child row's click, just before openRecording reads
	 * them.
	 */
	private int childPos, parentPos;

	public MyExpandableAdapter(ArrayList<String> parents, ArrayList<Object> children, ArrayList<Object> epg) {
		this.parentItems = parents;
		this.childItems = children ;
		this.epgItems = epg;
		childPos = -1;
		parentPos = -1;
	}

	/**
	 * Call this before the list binds any view: both getChildView and getGroupView inflate through
	 * inflater, and openRecording uses activity as the Intent's context and to start it.
	 */
	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
		this.activity = activity;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The child field is overwritten on every bind; openRecording reads the clicked group's list.
		child = (ArrayList<JSONObject>) childItems.get(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.packageDescriptionText);

		// EPG text is used whenever epgItems holds the groups' descriptions. Otherwise the rows show
		// the time only.
		if(!epgItems.isEmpty())
			epg = (ArrayList<Object>) epgItems.get(groupPosition);
		else
			epg = new ArrayList<Object>();

		// When EPG lists are present, the group's list is indexed by childPosition, so it needs at
		// least as many entries as the group has children. A row with time "21:30" and EPG text
		// "News" shows "21:30 - News". An empty EPG string shows "21:30 - .....Continuación". With
		// no EPG lists, the row shows just "21:30".
		if(!(epg.isEmpty())){
			if(epg.get(childPosition).toString().length() > 0)
				try {
					// The time is stored under a key that is the literal text of the date_format
					// expression, so the JSON must use exactly that name.
					textView.setText(child.get(childPosition).getString("date_format(prg_time,'%H:%i')") + " - " + epg.get(childPosition));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			else
				try {
					textView.setText(child.get(childPosition).getString("date_format(prg_time,'%H:%i')") +
							" - .....Continuaci\u00f3n\n");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		else
			try {
				textView.setText(child.get(childPosition).getString("date_format(prg_time,'%H:%i')"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		// The listener is set on every bind, so its captured positions always match the row the
		// recycled view now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				childPos = childPosition;
				parentPos = groupPosition;

				openRecording(null);
			}
		});

		convertView.setFocusable(true);

		return convertView;
	}

	public void openRecording(View v) {
		// Re-reads the clicked group's list, because the child field holds whichever group was
		// bound last.
		child = (ArrayList<JSONObject>) childItems.get(parentPos);
		try {
			Intent myIntent = new Intent(activity, VideoPlayerActivity.class);
			// With the switch off, 240p is used; with it on, 720p. The chosen label goes into both
			// URLs and the quality extra.
			if(!RecordingsViewActivity.actionBarSwitch.isChecked())
			{
				// replace swaps every PROGRAMNAME for the title. replaceAll reads QUALITYOFVIDEO
				// as a regex, but that pattern has no special characters, so it matches literally.
				String baseURL = RecordingsViewActivity.vod_url.replace("PROGRAMNAME", child.get(childPos).getString("prg_title"));
				baseURL = baseURL.replaceAll("QUALITYOFVIDEO", "240p");

				myIntent.putExtra("url", baseURL);
				myIntent.putExtra("chromecast_url", RecordingsViewActivity.vod_url_chromecast.replace("PROGRAMNAME", child.get(childPos).getString("prg_title")).replaceAll("QUALITYOFVIDEO", "240p"));
				myIntent.putExtra("quality", "240p");
				myIntent.putExtra("prg_title", child.get(childPos).getString("prg_title"));
				// Joins the group label and the row time, so group "Lunes" with time "21:30" gives
				// "Lunes - 21:30".
				myIntent.putExtra("prg_time", parentItems.get(parentPos) + " - " + child.get(childPos).getString("date_format(prg_time,'%H:%i')"));
				myIntent.putExtra("channelName", RecordingsViewActivity.channelName);
				myIntent.putExtra("channelId", RecordingsViewActivity.channelId);
				myIntent.putExtra("channelLogo", RecordingsViewActivity.channelLogo);
			}
			else
			{
				String baseURL = RecordingsViewActivity.vod_url.replace("PROGRAMNAME", child.get(childPos).getString("prg_title"));
				baseURL = baseURL.replaceAll("QUALITYOFVIDEO", "720p");

				myIntent.putExtra("url", baseURL);
				myIntent.putExtra("chromecast_url", RecordingsViewActivity.vod_url_chromecast.replace("PROGRAMNAME", child.get(childPos).getString("prg_title")).replaceAll("QUALITYOFVIDEO", "720p"));
				myIntent.putExtra("quality", "720p");
				myIntent.putExtra("prg_title", child.get(childPos).getString("prg_title"));
				myIntent.putExtra("prg_time", parentItems.get(parentPos) + " - " + child.get(childPos).getString("date_format(prg_time,'%H:%i')"));
				myIntent.putExtra("channelName", RecordingsViewActivity.channelName);
				myIntent.putExtra("channelId", RecordingsViewActivity.channelId);
				myIntent.putExtra("channelLogo", RecordingsViewActivity.channelLogo);
			}
			activity.startActivity(myIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each childItems element is cast to a JSONObject list, and its size sets how many rows
		// the group shows.
		return ((ArrayList<JSONObject>) childItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Row clicks come from the listener that getChildView sets on each child view, not from
		// list selection.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {

			// The casts below require the root of R.layout.row to be a CheckedTextView. Its
			// checked state and arrow follow isExpanded: the arrow points up when expanded and
			// down when collapsed.
			convertView = inflater.inflate(R.layout.row, null);

		}

		((CheckedTextView) convertView).setText(parentItems.get(groupPosition));

		((CheckedTextView) convertView).setChecked(isExpanded);

		((CheckedTextView) convertView).setCompoundDrawablesWithIntrinsicBounds(
				0, 0, isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);

		return convertView;

	}
}
