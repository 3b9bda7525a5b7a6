package com.belvirex.ibubblechristmas.ads.base;

/**
 * Receives video ad events; VideoAdPool passes most of them to the native game.
 */
public abstract class AdEventListener {
    public abstract void onAdCompleted(AdSource ad);

    public abstract void onAdDismissed(AdSource ad);

    public abstract void onAdCached(AdSource ad);

    public abstract void onAdShown(AdSource ad);

    public abstract void onAdFinished(AdSource ad);

    public abstract void onAdShowFailed(AdSource ad);
}
