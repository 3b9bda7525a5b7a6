/*
 * Interstitial counterpart of AdSource: load, readiness, timeout and show calls, plus a listener
 * for interstitial events.
 */
package com.belvirex.ibubblechristmas.ads.base;

public interface InterstitialAdSource {
    boolean showInterstitial(boolean muted);

    void setInterstitialListener(InterstitialListener listener);

    boolean isInterstitialLoadTimedOut();

    boolean loadInterstitial(boolean muted);

    boolean isInterstitialReady();
}
