package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view, an ad service that is not served here: a load with
 * an ad unit id is filled, one without fails, each answer posted to the main thread.
 */
public class AdView extends View {
    private String adUnitId;
    private AdListener adListener;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        FullScreenAd.answerLoad(adUnitId, this, ad -> adListener.onAdLoaded(), error -> adListener.onAdFailedToLoad(error));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
