/* Stand-in for Google Play services' cast route categories (not served). */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	public static String categoryForCast(String applicationId) {
		return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
	}
}
