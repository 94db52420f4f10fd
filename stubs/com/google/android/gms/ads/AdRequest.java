// Plain stand-in for the Google Mobile Ads request: it carries nothing, and no device is a test device.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {

	private AdRequest() {
	}

	public boolean isTestDevice(Context context) {
		return false;
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
