// Plain stand-in for the Google Mobile Ads entry point: it hands out rewarded videos that never load.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

	private MobileAds() {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}
}
