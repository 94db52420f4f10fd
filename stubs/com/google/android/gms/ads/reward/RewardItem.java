// Plain stand-in for the Google Mobile Ads reward: the amount a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {

	int getAmount();
}
