/* Stand-in for Google Play services' analytics logger (not served). */
package com.google.android.gms.analytics;

public interface Logger {
	void setLogLevel(int level);

	final class LogLevel {
		public static final int VERBOSE = 0;
	}
}
