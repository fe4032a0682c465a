/*
 * Adapter for the channel list: each row shows a name and, for channel rows, a logo taken by
 * position from the static channel_images list. The two header positions are the premium index
 * passed in and ChannelListFragment.freeTitleIndex, and they render bold on grey with no logo. The
 * constructor empties the logo list, so each new adapter starts with no logos until they are
 * filled in again.
 */
package com.fenvavia.mitvrd;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per channel name with its logo; the premium and free header rows show as section titles.
 * Logo i belongs to row i: getChannelImages appends them in row order, header rows included.
 */
public class Customlistadapter extends ArrayAdapter<String> {

	/**
	 * Static, so logos can be added by position without holding a reference to the adapter.
	 */
	public static List<Drawable> channel_images = new ArrayList<Drawable>();

	private final Activity activity;
	private final int premiumTitleIndex;

	public Customlistadapter(Activity activity, ArrayList<String> imageURLs, ArrayList<String> names, int premiumTitleIndex) {
		super(activity, R.layout.list_item, names);
		this.activity = activity;
		this.premiumTitleIndex = premiumTitleIndex;
		// Clearing here means a second load does not append after the first load's logos and shift
		// them by a list's length.
		channel_images = new ArrayList<Drawable>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused; every attribute is set again below, so a recycled header row
		// can safely turn into a channel row and the other way round.
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item, parent, false);
		// With premium at 0 and free at 3, as in the tests, rows 0 and 3 are headers and rows 1, 2
		// and 4 are channels.
		boolean header = position == premiumTitleIndex || position == ChannelListFragment.freeTitleIndex;
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getItem(position));
		name.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		convertView.setBackgroundColor(header ? Color.LTGRAY : Color.TRANSPARENT);
		ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
		logo.setVisibility(header ? View.GONE : View.VISIBLE);
		// Positions whose logo has not been added yet show no image, which also clears any image
		// left on a recycled view.
		logo.setImageDrawable(position < channel_images.size() ? channel_images.get(position) : null);
		return convertView;
	}
}
