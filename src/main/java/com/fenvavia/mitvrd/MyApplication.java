package com.fenvavia.mitvrd;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Holds the analytics tracker for the life of the application process.
 */
public class MyApplication extends Application {
	// The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UX-XXXXXXXX-X";
    private static final String TAG = "MiTVRD";
    
    public static int GENERAL_TRACKER = 0;
    
    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private Tracker tracker;
    /**
     * Synchronized so that two first calls racing each other still create only one tracker.
     */
    synchronized Tracker getSynchronizedTracker() {
        if (tracker == null) {
            try{
                tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
                GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            }
            catch (NoClassDefFoundError e){
                // The tracker stays null here, so every later call tries creating it again and
                // returns null again if the class is still missing.
                isGooglePlayAvailable = false;
                return null;
            }
            
        }

        return tracker;
    }
    
    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    public Tracker getTracker() {
      // Returns null when the analytics classes cannot be loaded, so callers must check the
      // result.
      return getSynchronizedTracker();
    }
    
    private boolean isGooglePlayAvailable = true;

    /**
     * The address of a media host that the app names; the system property mitvrd.server points
     * every host at one other server instead.
     */
    static String server(String host) {
        return System.getProperty("mitvrd.server", "http://" + host);
    }

    /** The body of the server's answer to request, or null when the status is not 200. */
    static String fetch(HttpUriRequest request) throws IOException {
        HttpResponse response = new DefaultHttpClient().execute(request);
        if (response.getStatusLine().getStatusCode() != 200)
            return null;
        return EntityUtils.toString(response.getEntity());
    }
}
