package com.belvirex.ibubblechristmas.ads.base;

/**
 * A video ad source that VideoAdPool queues, loads and shows.
 */
public interface AdSource {
    void setListener(AdEventListener listener);

    int getAdType();

    boolean isLoadTimedOut();

    boolean showAd(boolean muted);

    boolean loadAd(boolean muted);

    boolean isPriority();

    boolean isReady();
}
