/* Stand-in for Google Play services' cast application metadata (not served). */
package com.google.android.gms.cast;

public class ApplicationMetadata {
	private final String applicationId;

	ApplicationMetadata(String applicationId) {
		this.applicationId = applicationId;
	}
}
