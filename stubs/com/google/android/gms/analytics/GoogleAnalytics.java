/*
 * Stand-in for Google Play services' analytics (not served): makes trackers that send nothing
 * anywhere and log each hit under the tag GAv4.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Context context;
	private final Logger logger = new Logger() {
		@Override
		public void setLogLevel(int level) {
			// Every hit is logged whatever the level.
		}
	};

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics(context.getApplicationContext());
		return instance;
	}

	/** A tracker for the ga_trackingId that the configuration XML resource names. */
	public Tracker newTracker(int configResId) {
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
					return new Tracker(parser.nextText());
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("no ga_trackingId in the tracker configuration");
	}

	public Logger getLogger() {
		return logger;
	}
}
