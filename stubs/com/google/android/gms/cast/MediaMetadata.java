/* Stand-in for Google Play services' cast media metadata (not served). */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * putString stores any key, while Google Play services' MediaMetadata throws
 * IllegalArgumentException for a key whose value type is not a string.
 */
public class MediaMetadata {
	public static final int MEDIA_TYPE_GENERIC = 0;
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";

	private final int mediaType;
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final List<WebImage> images = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void addImage(WebImage image) {
		images.add(image);
	}

	@Override
	public String toString() {
		return "type " + mediaType + " " + values + " images " + images;
	}
}
