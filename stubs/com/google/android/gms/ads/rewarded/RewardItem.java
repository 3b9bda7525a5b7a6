package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads (play-services-ads), an ad service that is not served here. */
public interface RewardItem {
}
