// Plain stand-in for the Google Mobile Ads rewarded video: loading never finishes, so it is never shown
// and its listener is never called.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
	}

	public void loadAd(String adUnitId, AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
