package com.fenvavia.mitvrd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list fragment representing a list of Channels. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ChannelListFragment extends ListFragment {
	
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * A dummy item representing a piece of content.
	 */
	public static class DummyItem {
		public DummyItem(String id, String content) {
			this.id = id;
			this.content = content;
		}

		public String id;
		public String content;
		@Override
		public String toString() {
			return content;
		}
	}

	public static JSONArray channelInfo ;
	static public List<DummyItem> ITEMS = new ArrayList<DummyItem>();
	
	static public ArrayList<String> channelNames = new ArrayList<String>();
	static public ArrayList<String> channelImageURL = new ArrayList<String>();
	
	static public int newPosition = -1;
	
	/**
	 * Row layout of channelNames: premium header, premium channels, free header, free channels.
	 * Example: with 3 premium channels and 2 free ones, premiumTitleIndex is 0 and freeTitleIndex
	 * is 4.
	 */
	public static int premiumTitleIndex = 0;
	public static int freeTitleIndex = -1;
	
	public ChannelListFragment() {
	}
	
	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position. Only used on tablets.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id) throws NumberFormatException, JSONException;
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PackageInfo pInfo = null;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
            // Sends this app's version code to the server. The task then fills the static lists
            // off the main thread.
            new JSONAsyncTask().execute(MyApplication.server("media-server.example") + "/mobile/channel_android_new.php?version=" + pInfo.versionCode);
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		// This cast cannot fail, because the check above already threw for other activities.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		newPosition = position;
		try {
			// The position counts header rows too, so "0" is the premium header.
			mCallbacks.onItemSelected(Integer.toString(newPosition));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// Clears the check on the position that was previously activated.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	
	 /**
	  * Expects a JSON array holding two arrays. Index 0 is the premium channels (ch_title,
	  * ch_logo). Index 1 is the free channels (name, ch_logo).
	  */
	 class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {
		 /**
		  * Captured when the task is created in onCreate, so every later isRunning check refers to
		  * that activity.
		  */
		 ChannelListActivity activity = (ChannelListActivity) getActivity();
		 ProgressDialog dialog;
		 

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Clearing here makes the isEmpty test in doInBackground pass, so the lists are
	            // rebuilt.
	            channelNames = new ArrayList<String>();
	        }

	        @Override
	        protected Boolean doInBackground(String... urls) {
	            try {
	            	// isRunning is polled here and inside the loops, so the download stops early
	            	// once the activity is no longer running.
	            	if(!activity.isRunning)
					    return false;
		            HttpGet httpget = new HttpGet(urls[0]);
		            HttpClient httpclient = new DefaultHttpClient();
		            HttpResponse response = httpclient.execute(httpget);

		            int status = response.getStatusLine().getStatusCode();

		            if (status == 200) {
		                HttpEntity entity = response.getEntity();	
			            String data = EntityUtils.toString(entity);
			            
			            JSONArray channelsResponse = new JSONArray(data);
			            
			           if(channelNames.isEmpty())
			           {
			            channelInfo = channelsResponse.getJSONArray(0);
			            ITEMS = new ArrayList<DummyItem>();
			            channelNames = new ArrayList<String>();
			            channelImageURL = new ArrayList<String>();
			            // Header rows get an empty image URL, which keeps channelImageURL aligned
			            // index for index with channelNames.
			            premiumTitleIndex = channelNames.size();
			            channelNames.add(getResources().getString(R.string.MiTVRDPremium));
			            // ITEMS gets a premium header but no free header, and item ids restart at
			            // 0 in each section. ITEMS positions therefore do not match channelNames
			            // positions in the free section.
			            DummyItem premiumItem = new DummyItem(Integer.toString(0), getResources().getString(R.string.MiTVRDPremium));
			            ITEMS.add(premiumItem);
			            channelImageURL.add("");
			            
			            for(int i = 0; i<channelInfo.length();i++)
						{
			            	if(!activity.isRunning)
							    return false;

							JSONObject  channel = channelInfo.getJSONObject(i);

							DummyItem item = new DummyItem(String.valueOf(i), channel.getString("ch_title"));
							// Adding data to global array
							ITEMS.add(item);
							channelNames.add(channel.getString("ch_title"));
							channelImageURL.add(channel.getString("ch_logo"));
						}
			            
			            // This equals 1 + the number of premium channels, which is the row of the
			            // free header.
			            freeTitleIndex = channelNames.size();
			            channelNames.add(getResources().getString(R.string.MiTVRDFree));
			            channelImageURL.add("");
			            
			            channelInfo = channelsResponse.getJSONArray(1);
			            
			            for(int i = 0; i<channelInfo.length();i++)
						{
			            	if(!activity.isRunning)
							    return false;

							JSONObject  channel = channelInfo.getJSONObject(i);

							DummyItem item = new DummyItem(String.valueOf(i), channel.getString("name"));
							// Adding data to global array
							ITEMS.add(item);
							channelNames.add(channel.getString("name"));
							channelImageURL.add(channel.getString("ch_logo"));
						}
			            
			            // channelInfo is replaced by a flat array: the MiTVRDPremium string, the
			            // premium channel objects, the MiTVRDFree string, then the free channel
			            // objects.
			            channelInfo = new JSONArray();
			        // set up the first element
			            channelInfo.put(getResources().getString(R.string.MiTVRDPremium));
			        // iterate over remaining entries
			            for (int i= 0; i<channelsResponse.getJSONArray(0).length(); i++){
			                channelInfo.put(channelsResponse.getJSONArray(0).get(i));
			            }
			            channelInfo.put(getResources().getString(R.string.MiTVRDFree));
			            for (int i= 0; i<channelsResponse.getJSONArray(1).length(); i++){
			                channelInfo.put(channelsResponse.getJSONArray(1).get(i));
			            }

			           }
			           // A 200 status returns true even when the lists were not rebuilt.
			           return true;
				}
	            }
	            catch(ParseException e1) {
	                e1.printStackTrace();
	            }
	            catch (IOException e) {
	                e.printStackTrace();
	            }
				catch (JSONException e) {
					e.printStackTrace();
				}

	            // A non-200 status or any caught exception ends here. The static lists may be left
	            // partly filled.
	            return false;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {
	            if (result == false)
	                System.out.println("Error Fetching Data");
	            else if(activity.isRunning && !activity.didPressBack)
	            {
	            		// The adapter reads the shared static lists directly, plus the premium
	            		// header row.
	            		Customlistadapter adapter = new Customlistadapter(getActivity(), ChannelListFragment.channelImageURL, ChannelListFragment.channelNames, premiumTitleIndex);
	        	        setListAdapter(adapter);
	        	        int sdkVersion = android.os.Build.VERSION.SDK_INT;
	        	    	if(sdkVersion <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
	        	    		getListView().requestFocus();
	        	    		getListView().clearFocus(); 
	        	    	} 
	        	        // Logos load only after the adapter is set, so the names appear before the
	        	        // images.
	        	        new getChannelImages().execute("");
	            }
	        }
	        
	    }
	 
	 
	/**
	 * Downloads one logo per channelImageURL entry, in row order, including the empty header
	 * entries. Drawables are appended to Customlistadapter.channel_images, so index i lines up
	 * with row i only if that list started empty.
	 */
	class getChannelImages extends AsyncTask<String, Void, Boolean> {
		 ChannelListActivity activity = (ChannelListActivity) getActivity();

	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected Boolean doInBackground(String... urls) {
	        	for(int i=0;i<channelImageURL.size();i++)
	        	{
					// Each stage below checks again, so the task stops soon after the user leaves
					// or presses back.
					if(!activity.isRunning || activity.didPressBack)
					    return false;
					
	        		URL url;
	        		HttpURLConnection con = null;
					try {
						url = new URL(MyApplication.server("media-server.example") + "/uploads/" + channelImageURL.get(i));
						 con = (HttpURLConnection) url.openConnection();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					 
			      try {
			        	if(!activity.isRunning || activity.didPressBack)
						    return false;
			        	
			            con.connect();
			        } catch (IOException e1) {
						e1.printStackTrace();
					}
			 
			        InputStream is = null;
			        try {
			        	if(!activity.isRunning || activity.didPressBack)
						    return false;
			        	
			            is = con.getInputStream();
			        } catch (IOException e1) {
						e1.printStackTrace();
					}
			        
			    // getActivity() is checked for null here because runOnUiThread below needs the
			    // activity.
			    if(!activity.isRunning || activity.didPressBack || ChannelListFragment.this.getActivity() == null)
				    return false;
			        
			        Bitmap logo = BitmapFactory.decodeStream(is);
			        con.disconnect();
			        
			        Customlistadapter.channel_images.add(new BitmapDrawable(logo));

			        // Views may only be touched on the UI thread. Refreshing after each logo makes
			        // images appear one at a time.
			        ChannelListFragment.this.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getListView().invalidateViews();
						}
					});
	        	}
		            return true;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {

	        	if(result){
	        		
		        	if(activity.isRunning && !activity.didPressBack)
		        		getListView().invalidateViews();
	        	}
	        }
	        
	    }
	
	public void refreshListView()
	{
		getListView().invalidateViews();
	}

	
	
}
