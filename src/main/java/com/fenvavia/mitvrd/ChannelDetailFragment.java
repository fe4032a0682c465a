package com.fenvavia.mitvrd;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * A fragment representing a single Channel detail screen, hosted by a
 * {@link ChannelDetailActivity}.
 */
public class ChannelDetailFragment extends Fragment {
	private Handler counterHandler = new Handler();
	/**
	 * Runs on the main thread about once a second. It shows the GMT-4 clock, hides the loading
	 * indicator when needed, refreshes the EPG on each quarter hour, and then schedules itself
	 * again.
	 */
	private Runnable TextViewChanger = new Runnable() {
	             @Override
	             public void run() {                
	                 // change the value, set the TextView again, and re-schedule the changer runnable
	            	SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	     			df.setTimeZone(TimeZone.getTimeZone("GMT-4"));
	     			String currentDateAndTime = df.format(new Date());
	     			clock.setText(currentDateAndTime);
	     			Date date = new Date();
	     			try {
	     			    // If parsing fails, date keeps the current time, so the quarter-hour test
	     			    // below still runs.
	     			    date=df.parse(currentDateAndTime);
	     			} catch (ParseException e) {
	     			    e.printStackTrace();
	     			}
	     			checkIndicator();
	     			// refresh the EPG every quarter hour
	     			if(date.getSeconds() == 0 && date.getMinutes() % 15 == 0)
	     				try {
							getProgramEPG();
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                // The next tick falls just after the next whole second, so no second is skipped.
	                LetsCount();
	             }
	 };
	

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	private ChannelListFragment.DummyItem mItem;
	
	TextView clock;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ChannelDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_channel_detail,
				container, false);
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT-4"));
		
		String currentDateAndTime = df.format(new Date());
		
		clock = (TextView) rootView.findViewById(R.id.clock);

		clock.setText(currentDateAndTime);
		
		// Starts the tick loop. Each call posts one more pending run of TextViewChanger.
		LetsCount();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Ends the tick loop with its view; onCreateView starts it again.
		counterHandler.removeCallbacks(TextViewChanger);
		super.onDestroyView();
	}
	    
	/**
	 * Does nothing while the fragment is detached. The host must be a ChannelDetailActivity, or
	 * the cast throws.
	 */
	public void getProgramEPG() throws JSONException {
    	if(isAdded()){
    	ChannelDetailActivity activity = ((ChannelDetailActivity) this.getActivity());
    	activity.getEPG();
    	}
	}
	
	/**
	 * Hides the indicator once video is playing or a cast device is selected. If the indicator is
	 * already hidden, nothing changes.
	 */
	public void checkIndicator()
    {
    	if(isAdded()){
    	ChannelDetailActivity activity = ((ChannelDetailActivity) this.getActivity());
    	if(activity.indicator.getAlpha() > 0){
			if(activity.videoview.isPlaying() || ChannelListActivity.mSelectedDevice != null ){
				activity.indicator.setAlpha(0.0F);
			}
		}
    	}
    }
	
	private void LetsCount()
    {
        counterHandler.postDelayed(TextViewChanger, 1000 - System.currentTimeMillis() % 1000);
    }
}
