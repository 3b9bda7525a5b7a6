package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that is not served here: what
 * its interstitial and rewarded ads share. Each answer is posted to the main thread; an ad shows
 * only once.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown = false;

    protected static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Answers a load, for these ads and for AdView: filled with the ad when there is an ad unit
     * id, failed otherwise.
     */
    protected static <T> void answerLoad(String adUnitId, final T ad, final Consumer<T> filled, final Consumer<LoadAdError> failed) {
        final LoadAdError error = LoadAdError.check(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    failed.accept(error);
                } else {
                    filled.accept(ad);
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports the ad shown, then the reward when there is a listener for it, then the ad dismissed. */
    protected void present(final OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (again) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown"));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
