/*
 * Wraps the Mobile Ads SDK so that one rewarded ad and one interstitial ad can be loaded and shown
 * at a time, through the AdSource and InterstitialAdSource interfaces. Static code starts the SDK
 * once and rates how long that call blocked into a speed tier from 1 to 4. At tier 4, every later
 * load is refused. Each ad kind keeps its own ad object, loaded flag, load start time and load
 * time: load calls set the start time, SDK callbacks store the ad and flags, and show calls clear
 * the flags before handing the ad to the SDK. A rewarded ad counts as completed only once both the
 * reward and the dismissal have arrived, in either order.
 */
package com.belvirex.ibubblechristmas.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belvirex.ibubblechristmas.LDJniHelper;
import com.belvirex.ibubblechristmas.ads.AdManager;
import com.belvirex.ibubblechristmas.ads.base.AdEventListener;
import com.belvirex.ibubblechristmas.ads.base.AdSource;
import com.belvirex.ibubblechristmas.ads.base.InterstitialAdSource;
import com.belvirex.ibubblechristmas.ads.base.InterstitialListener;
import com.belvirex.ibubblechristmas.iBubbleChristmas;

public class AdMobAdSource implements InterstitialAdSource, AdSource {

    /**
     * Guards initialized and initializing, which every instance shares; isInitialized and
     * isInitializing read them without taking the lock.
     */
    private static final Object initLock = new Object();
    private static boolean initialized = false;
    private static boolean initializing = false;

    /**
     * Stays null until getInterstitialAdUnitId first fills it from LDJniHelper; after that the
     * stored value is reused.
     */
    protected String interstitialAdUnitId = null;
    private final Object interstitialLock = new Object();
    private boolean interstitialLoaded = false;
    /**
     * Set by showInterstitial and cleared only when a new ad arrives. While it is set, the held ad
     * is never shown again and the next loadInterstitial drops it.
     */
    private boolean interstitialShowing = false;
    /**
     * Start of the running interstitial request, or 0 when none is running. loadInterstitial
     * treats a nonzero value less than 2 minutes old as a load still in progress.
     */
    private long interstitialLoadStart = 0;
    private long interstitialLoadedAt = 0;
    private InterstitialAd interstitialAd = null;
    private InterstitialListener interstitialListener = null;

    protected String rewardedAdUnitId = null;
    private final Object rewardedLock = new Object();
    private boolean rewardedLoaded = false;
    private long rewardedLoadStart = 0;
    private long rewardedLoadedAt = 0;
    /**
     * rewardEarned and rewardDismissed record which of the two end-of-show callbacks has come in,
     * so onAdCompleted fires once both have, whatever their order.
     */
    private boolean rewardEarned = false;
    private boolean rewardDismissed = false;
    private RewardedAd rewardedAd = null;
    /**
     * Holds the ad while it is on screen, so rewardedAd can be cleared and a new load started
     * during the show.
     */
    private RewardedAd showingRewardedAd = null;
    private AdEventListener rewardedListener = null;

    private static long initStartTime = 0;
    /**
     * Stays 0 until initMobileAds rates the init: 1 for at most 800 ms, 2 under 2000 ms, 3 under
     * 4500 ms, and 4 otherwise. Loads refuse to run at tier 4, and a slow load can raise tier 3 to
     * 4.
     */
    private static int initSpeedTier = 0;
    private static final Object speedLock = new Object();
    static void initMobileAdsOnBackground() {
        initMobileAds();
    }

    /**
     * Returns at once if init has already started or finished. Hints 1 and 2 run initialize on the
     * calling thread; any other hint, such as 0 or 3, runs it on a new thread.
     */
    public static void initAdMob(int speedTierHint) {
        if (initialized || initializing) {
            return;
        }

        // Setting initializing before the SDK call makes repeated calls return early until the
        // completion callback or a failure clears it.
        synchronized (initLock) {
            initializing = true;
        }

        if (speedTierHint == 1 || speedTierHint == 2) {
            initMobileAds();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initMobileAdsOnBackground();
                    } catch (Exception e) {
                        // An exception on the background thread clears both flags, so the next
                        // initAdMob call starts over.
                        synchronized (initLock) {
                            initialized = false;
                            initializing = false;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Calls MobileAds.initialize and measures how long that call blocked the caller. Completion
     * arrives later through the listener, which marks init as done and asks AdManager to flush.
     */
    private static void initMobileAds() {
        initStartTime = System.currentTimeMillis();
        MobileAds.initialize(
                iBubbleChristmas.sharedInstance(),
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        synchronized (initLock) {
                            initialized = true;
                            initializing = false;
                        }
                        AdManager.scheduleFlush();
                    }
                }
        );

        // Rate how long the initialize call blocked the caller
        long elapsed = System.currentTimeMillis() - initStartTime;
        // For example, a call that blocks 1500 ms gives tier 2, and one that blocks 5000 ms gives
        // tier 4.
        if (elapsed <= 800) {
            synchronized (speedLock) {
                initSpeedTier = 1;
            }
        } else if (elapsed < 2000) {
            synchronized (speedLock) {
                initSpeedTier = 2;
            }
        } else if (elapsed < 4500) {
            synchronized (speedLock) {
                initSpeedTier = 3;
            }
        } else {
            synchronized (speedLock) {
                initSpeedTier = 4;
            }
        }

        AdManager.setSpeedTier(initSpeedTier);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isInitializing() {
        return initializing;
    }

    /**
     * SDK load callback: stores the ad, clears the showing flag and the in-flight start time,
     * records the load time, then tells the listener.
     */
    public void onInterstitialLoaded(InterstitialAd ad) {
        this.interstitialAd = ad;
        this.interstitialShowing = false;
        synchronized (this.interstitialLock) {
            this.interstitialLoadStart = 0;
            this.interstitialLoaded = true;
            this.interstitialLoadedAt = System.currentTimeMillis();
        }
        if (this.interstitialListener != null) {
            this.interstitialListener.onAdLoaded(this);
        }
    }

    public void onInterstitialShown() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onAdShown(this);
        }
    }

    /**
     * Reward first, then dismissal: this call sees rewardEarned and reports onAdCompleted, then
     * onAdDismissed. Dismissal first: only onAdDismissed is sent here, and onRewardEarned sends
     * onAdCompleted later.
     */
    public void onRewardedDismissed() {
        this.rewardDismissed = true;
        if (rewardEarned) {
            this.rewardEarned = false;
            this.rewardDismissed = false;
            if (this.rewardedListener != null) {
                this.rewardedListener.onAdCompleted(this);
            }
            this.showingRewardedAd = null;
        }
        if (this.rewardedListener != null) {
            this.rewardedListener.onAdDismissed(this);
        }
    }

    /**
     * If the dismissal has already come in, completion is reported now and both flags are reset
     * for the next show.
     */
    public void onRewardEarned(RewardItem rewardItem) {
        this.rewardEarned = true;
        if (this.rewardDismissed) {
            this.rewardEarned = false;
            this.rewardDismissed = false;
            if (this.rewardedListener != null) {
                this.rewardedListener.onAdCompleted(this);
            }
            this.showingRewardedAd = null;
        }
    }

    /**
     * A load failure is reported as onAdFinished, which VideoAdPool takes as the signal to try the
     * next source.
     */
    public void onRewardedLoadFailed(LoadAdError loadAdError) {
        this.rewardedAd = null;
        this.rewardedLoadStart = 0;
        synchronized (rewardedLock) {
            this.rewardedLoaded = false;
            this.rewardedLoadedAt = 0;
        }
        if (this.rewardedListener != null) {
            this.rewardedListener.onAdFinished(this);
        }
    }

    public void onRewardedShowFailed(AdError adError) {
        if (this.rewardedListener != null) {
            this.rewardedListener.onAdShowFailed(this);
        }
    }

    /**
     * Sends onAdCached, which makes VideoAdPool move on to its next source when this one was the
     * current load.
     */
    public void onRewardedLoaded(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
        this.rewardedLoadStart = 0;
        synchronized (rewardedLock) {
            this.rewardedLoaded = true;
            this.rewardedLoadedAt = System.currentTimeMillis();
        }
        if (this.rewardedListener != null) {
            this.rewardedListener.onAdCached(this);
        }
    }

    public void onRewardedShown() {
        if (this.rewardedListener != null) {
            this.rewardedListener.onAdShown(this);
        }
    }

    /**
     * Fills the rewarded unit id from LDJniHelper on first use and returns the stored value after
     * that.
     */
    public String getRewardedAdUnitId() {
        if (this.rewardedAdUnitId == null) {
            this.rewardedAdUnitId = LDJniHelper.getDefaultAdmobVideoID();
        }
        return this.rewardedAdUnitId;
    }

    @Override
    public void setListener(AdEventListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * Always false, so VideoAdPool keeps this source in its normal list and queues it ahead of
     * priority sources.
     */
    @Override
    public boolean isPriority() {
        return false;
    }

    @Override
    public int getAdType() {
        // Passed to the native game as the id in every VideoAdPool event.
        return 10;
    }

    /**
     * Returns true only when show was called on a fresh ad. An expired ad, or one already shown,
     * is dropped and false is returned, so a new load is needed.
     */
    @Override
    public boolean showInterstitial(boolean muted) {
        try {
            if (this.interstitialAd != null) {
                if (this.isInterstitialCacheExpired() || this.interstitialShowing) {
                    this.interstitialAd = null;
                    synchronized (this.interstitialLock) {
                        this.interstitialLoaded = false;
                        this.interstitialLoadedAt = 0;
                    }
                    return false;
                }
                // The loaded flags are cleared before showing, so isInterstitialReady reports
                // false while the ad is on screen.
                synchronized (this.interstitialLock) {
                    this.interstitialLoaded = false;
                    this.interstitialLoadedAt = 0;
                }
                MobileAds.setAppVolume(muted ? 0.0f : 1.0f);
                this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        AdMobAdSource.this.onInterstitialDismissed();
                    }

                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AdMobAdSource.this.onInterstitialShowFailed();
                    }

                    public void onAdShowedFullScreenContent() {
                        AdMobAdSource.this.onInterstitialShown();
                    }
                });
                // Set before show so that a second call, even one made before any callback, drops
                // this ad instead of showing it twice.
                this.interstitialShowing = true;
                this.interstitialAd.show(iBubbleChristmas.sharedInstance());
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    /**
     * True once a rewarded load has run longer than 120000 ms (2 minutes). It also resets the
     * start time, so it reports true only once per stalled load.
     */
    @Override
    public boolean isLoadTimedOut() {
        try {
            if (this.rewardedLoadStart > 0 && System.currentTimeMillis() - this.rewardedLoadStart > 120000L) {
                this.rewardedLoadStart = 0;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies the same 2-minute rule as isLoadTimedOut to the interstitial load.
     */
    @Override
    public boolean isInterstitialLoadTimedOut() {
        try {
            if (this.interstitialLoadStart > 0 && System.currentTimeMillis() - this.interstitialLoadStart > 120000L) {
                this.interstitialLoadStart = 0;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hands the cached rewarded ad to the SDK and returns true. Returns false when no ad is cached
     * or the cached one has expired; an expired ad is also discarded.
     */
    @Override
    public boolean showAd(boolean muted) {
        try {
            if (this.rewardedAd != null) {
                if (isRewardedCacheExpired()) {
                    this.rewardedAd = null;
                    synchronized (this.rewardedLock) {
                        this.rewardedLoaded = false;
                        this.rewardedLoadedAt = 0;
                    }
                    return false;
                }
                synchronized (this.rewardedLock) {
                    this.rewardedLoaded = false;
                    this.rewardedLoadedAt = 0;
                }
                // Both completion flags are reset so that callbacks from an earlier show cannot
                // count toward this one.
                this.rewardEarned = false;
                this.rewardDismissed = false;
                MobileAds.setAppVolume(muted ? 0.0f : 1.0f);
                this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        AdMobAdSource.this.onRewardedDismissed();
                    }

                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AdMobAdSource.this.onRewardedShowFailed(error);
                    }

                    public void onAdShowedFullScreenContent() {
                        AdMobAdSource.this.onRewardedShown();
                    }
                });
                // Moving the ad to showingRewardedAd frees rewardedAd, so loadAd can fetch the
                // next ad while this one plays.
                this.showingRewardedAd = this.rewardedAd;
                this.rewardedAd = null;
                this.showingRewardedAd.show(iBubbleChristmas.sharedInstance(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        AdMobAdSource.this.onRewardEarned(rewardItem);
                    }
                });
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when a load is running or has just started. Returns false when loads are
     * blocked at tier 4, when a fresh ad is already cached (after sending onAdCached), or when an
     * exception occurs.
     */
    @Override
    public boolean loadAd(boolean muted) {
        synchronized (speedLock) {
            if (initSpeedTier == 4) {
                return false;
            }
        }
        try {
            // An expired cached ad is dropped first, so the branch below requests a replacement.
            if (this.rewardedAd != null && isRewardedCacheExpired()) {
                this.rewardedAd = null;
                synchronized (this.rewardedLock) {
                    this.rewardedLoaded = false;
                    this.rewardedLoadedAt = 0;
                }
            }
            if (this.rewardedAd == null) {
                // A load less than 2 minutes old is left running. A timed-out load is cleared by
                // isLoadTimedOut and replaced by a new request.
                if (this.rewardedLoadStart > 0 && !isLoadTimedOut()) {
                    return true;
                }
                this.rewardedLoadStart = System.currentTimeMillis();
                synchronized (this.rewardedLock) {
                    this.rewardedLoaded = false;
                    this.rewardedLoadedAt = 0;
                }
                long startTime = System.currentTimeMillis();
                MobileAds.setAppVolume(muted ? 0.0f : 1.0f);
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(iBubbleChristmas.sharedInstance(), getRewardedAdUnitId(), adRequest, new RewardedAdLoadCallback() {
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        AdMobAdSource.this.onRewardedLoaded(rewardedAd);
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AdMobAdSource.this.onRewardedLoadFailed(loadAdError);
                    }
                });
                // If init was slow (tier 3) and this load call itself blocked for more than 4500
                // ms, the tier is raised to 4, which stops all later loads.
                synchronized (speedLock) {
                    if (initSpeedTier == 3 && (System.currentTimeMillis() - startTime) > 4500) {
                        initSpeedTier = 4;
                        AdManager.setSpeedTier(4);
                    }
                }
                return true;
            }
            // Reached only when a fresh ad is already held: it is marked loaded and reported as
            // cached instead of being loaded again.
            synchronized (this.rewardedLock) {
                this.rewardedLoaded = true;
            }
            this.rewardedLoadStart = 0;
            if (this.rewardedListener != null) {
                this.rewardedListener.onAdCached(this);
            }
            return false;
        } catch (Exception e) {
            // Clearing the start time lets the next call retry at once instead of waiting out the
            // 2-minute timeout.
            this.rewardedLoadStart = 0;
        }
        return false;
    }

    /**
     * Works like loadAd for the interstitial, but reports an ad that is already held through
     * onAdLoaded.
     */
    @Override
    public boolean loadInterstitial(boolean muted) {
        synchronized (speedLock) {
            if (initSpeedTier == 4) {
                return false;
            }
        }
        try {
            // Unlike loadAd, this also drops an ad that was already shown, and resets the
            // in-flight time and the showing flag with it.
            if (this.interstitialAd != null && (this.isInterstitialCacheExpired() || this.interstitialShowing)) {
                this.interstitialAd = null;
                synchronized (this.interstitialLock) {
                    this.interstitialLoaded = false;
                    this.interstitialLoadedAt = 0;
                }
                this.interstitialLoadStart = 0;
                this.interstitialShowing = false;
            }
            if (this.interstitialAd == null) {
                if (this.interstitialLoadStart > 0 && !isInterstitialLoadTimedOut()) {
                    return true;
                }
                this.interstitialLoadStart = System.currentTimeMillis();
                synchronized (this.interstitialLock) {
                    this.interstitialLoaded = false;
                    this.interstitialLoadedAt = 0;
                }
                long startTime = System.currentTimeMillis();
                MobileAds.setAppVolume(muted ? 0.0f : 1.0f);
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(iBubbleChristmas.sharedInstance(), getInterstitialAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
                    public void onAdLoaded(InterstitialAd ad) {
                        AdMobAdSource.this.onInterstitialLoaded(ad);
                    }

                    public void onAdFailedToLoad(LoadAdError error) {
                        AdMobAdSource.this.onInterstitialLoadFailed(error);
                    }
                });
                synchronized (speedLock) {
                    if (initSpeedTier == 3 && (System.currentTimeMillis() - startTime) > 4500) {
                        initSpeedTier = 4;
                        AdManager.setSpeedTier(4);
                    }
                }
                return true;
            }
            synchronized (this.interstitialLock) {
                this.interstitialLoaded = true;
            }
            this.interstitialLoadStart = 0;
            if (this.interstitialListener != null) {
                this.interstitialListener.onAdLoaded(this);
            }
            return false;
        } catch (Exception e) {
            this.interstitialLoadStart = 0;
        }
        return false;
    }

    /**
     * Needs the loaded flag, an ad object and an unexpired cache. Once showAd clears these, it
     * stays false until the next load callback.
     */
    @Override
    public boolean isReady() {
        synchronized (this.rewardedLock) {
            if (this.rewardedLoaded && this.rewardedAd != null && !isRewardedCacheExpired()) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean isInterstitialReady() {
        synchronized (this.interstitialLock) {
            if (this.interstitialAd == null) {
                return false;
            }
            return !this.interstitialShowing && this.interstitialLoaded && !isInterstitialCacheExpired();
        }
    }

    public String getInterstitialAdUnitId() {
        if (this.interstitialAdUnitId == null) {
            this.interstitialAdUnitId = LDJniHelper.getDefaultAdmobInterstitialID();
        }
        return this.interstitialAdUnitId;
    }

    /**
     * True when the held interstitial was loaded more than 3000000 ms (50 minutes) ago; for
     * example, an ad loaded at 0 and checked at 3000001 ms counts as expired. An ad whose loaded
     * flag is cleared, such as one already shown, never counts as expired here.
     */
    public boolean isInterstitialCacheExpired() {
        try {
            if (this.interstitialAd != null && this.interstitialLoaded && System.currentTimeMillis() - this.interstitialLoadedAt > 3000000L) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies the same 50-minute limit to the rewarded ad.
     */
    public boolean isRewardedCacheExpired() {
        try {
            if (this.rewardedAd != null && this.rewardedLoaded && System.currentTimeMillis() - this.rewardedLoadedAt > 3000000L) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Releases the shown ad so the next loadInterstitial requests a new one. interstitialShowing
     * stays set until a new ad arrives.
     */
    public void onInterstitialDismissed() {
        this.interstitialAd = null;
        synchronized (this.interstitialLock) {
            this.interstitialLoadedAt = 0;
            this.interstitialLoaded = false;
        }
        if (this.interstitialListener != null) {
            this.interstitialListener.onAdDismissed(this);
        }
    }

    /**
     * Clears the in-flight start time so the next loadInterstitial sends a new request right away.
     */
    public void onInterstitialLoadFailed(LoadAdError loadAdError) {
        this.interstitialAd = null;
        synchronized (this.interstitialLock) {
            this.interstitialLoadedAt = 0;
            this.interstitialLoaded = false;
            this.interstitialLoadStart = 0;
        }
        if (this.interstitialListener != null) {
            this.interstitialListener.onAdLoadFailed(this);
        }
    }

    /**
     * Keeps the ad object, but the showing flag is still set, so the next loadInterstitial drops
     * it and requests a new one. The listener is told the ad was dismissed, as it has ended.
     */
    public void onInterstitialShowFailed() {
        synchronized (this.interstitialLock) {
            this.interstitialLoadedAt = 0;
            this.interstitialLoaded = false;
        }
        if (this.interstitialListener != null) {
            this.interstitialListener.onAdDismissed(this);
        }
    }
}
