package com.belvirex.ibubblechristmas.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belvirex.ibubblechristmas.admob.AdMobAdSource;
import com.belvirex.ibubblechristmas.ads.base.ActivityListener;
import com.belvirex.ibubblechristmas.iBubbleChristmas;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton that starts AdMob and holds one banner queue and one interstitial pool. Requests made
 * while AdMob is initializing are parked in the pending lists and replayed after scheduleFlush.
 */
public class AdManager {

    private static AdManager instance;
    private static final Object instanceLock = new Object();
    private int platform = 0;
    private boolean started = false;
    private int mode = 0;
    private AdQueue bannerQueue = null;
    private AdManager2 interstitialPool = null;
    private ArrayList<ActivityListener> activityListeners = null;
    private boolean pendingBannerFlag = false;
    private ArrayList<AdQueue> pendingBannerQueues = new ArrayList();
    private boolean pendingInterstitialFlag = false;
    private ArrayList<AdManager2> pendingPools = new ArrayList();

    public static void initOnUiThread() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().init();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return AdManager.getInstance().checkInterstitialReady();
    }

    public static void showInterstitialOnUiThread(final boolean forceShow) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().showInterstitial(forceShow);
            }
        });
    }

    public static void showBannerOnUiThread(final boolean forceShow) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().showBanner(forceShow);
            }
        });
    }

    /**
     * The returned value is read before the show runs on the UI thread, so it reports readiness at
     * call time.
     */
    public static boolean showInterstitialIfReady(final boolean forceShow) {
        boolean ready = AdManager.getInstance().checkInterstitialReady();
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().showInterstitialNow(forceShow);
            }
        });
        return ready;
    }

    public static boolean showBannerIfReady(final boolean forceShow) {
        boolean ready = AdManager.getInstance().checkBannerReady();
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().showBannerNow(forceShow);
            }
        });
        return ready;
    }

    // starts the queues deferred while the SDK was initializing, 100 ms apart
    private boolean flushBannerQueues() {
        boolean present = false;
        try {
            if (pendingBannerQueues.size() > 0) {
                long delay = 0;
                // Example for three queues: starts at 0, 100 and 200 ms. Delayed runnables read
                // pendingBannerFlag when they run, not when posted.
                for (Iterator iterator = pendingBannerQueues.iterator(); iterator.hasNext(); delay += 100L) {
                    final AdQueue queue = (AdQueue) iterator.next();
                    if (delay > 0L) {
                        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                queue.startQueue(AdManager.this.pendingBannerFlag);
                            }
                        }, delay);
                    } else {
                        queue.startQueue(pendingBannerFlag);
                    }

                    present = true;
                }

                // Each delayed runnable holds its own queue reference, so clearing the list does
                // not cancel them.
                pendingBannerQueues.clear();
            }
        } catch (Exception e) {
            ;
        }

        // True makes flushPendingAds hold the interstitial pools back a further 300 ms.
        return present;
    }

    private void flushInterstitialPools() {
        try {
            if (pendingPools.size() > 0) {
                long delay = 0L;
                // Same 100 ms spacing as the banner queues. Delayed runnables read
                // pendingInterstitialFlag when they run.
                for (Iterator iterator = pendingPools.iterator(); iterator.hasNext(); delay += 100L) {
                    final AdManager2 pool = (AdManager2) iterator.next();
                    if (delay > 0L) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                pool.requestAd(pendingInterstitialFlag);
                            }
                        }, delay);
                    } else {
                        pool.requestAd(pendingInterstitialFlag);
                    }
                }

                pendingPools.clear();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Reads the field directly so it never creates the instance; returns 0 before any instance
     * exists.
     */
    public static int getMode() {
        return AdManager.instance == null ? 0 : AdManager.instance.mode;
    }

    public void init() {
        // started makes init run once. Mode 0 becomes 1, the only mode that builds sources here.
        if (!this.started) {
            this.started = true;
            if (this.mode == 0) {
                this.mode = 1;
            }

            if (!isDisabled()) {
                if (this.mode == 1) {
                    AdMobAdSource.initAdMob(0);
                    this.bannerQueue = new AdQueue();
                    this.interstitialPool = new AdManager2();
                    // firstSource is shared by the banner queue and the interstitial pool;
                    // secondSource goes only to the pool.
                    AdMobAdSource firstSource = new AdMobAdSource();
                    this.bannerQueue.addItem(firstSource);
                    this.interstitialPool.addAd(firstSource);
                    AdMobAdSource secondSource = new AdMobAdSource();
                    this.interstitialPool.addAd(secondSource);
                    this.activityListeners = new ArrayList();
                }

            }
        }
    }

    private void flushPendingAds() {
        // Measured from scheduleFlush: banner queues start at 500 ms. The pools start at 800 ms
        // when a banner queue was pending, otherwise also at 500 ms.
        if (flushBannerQueues()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    flushInterstitialPools();
                }
            }, 300L);
        } else {
            flushInterstitialPools();
        }

        // Runs in the same pass, without waiting for the delayed pools.
        BannerAd.showPendingBanner();
    }

    // ads are turned off on a few Android 8.1 devices and on platform 4
    public static boolean isDisabled() {
        try {
            // SDK 27 is Android 8.1; only the listed device names match.
            if (Build.VERSION.SDK_INT == 27 && null != Build.DEVICE) {
                String device = Build.DEVICE;
                if (device.contains("HWDRA-MG") || device.contains("U683CL") || device.contains("HWCAG-L6737M")) {
                    return true;
                }
            }

            // getInstance here creates the manager if needed. If an exception is thrown, ads stay
            // enabled.
            return AdManager.getInstance().platform == 4;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean checkInterstitialReady() {
        // While AdMob is still initializing (isBannerAllowed true), nothing counts as ready.
        if (this.isBannerAllowed()) {
            return false;
        } else {
            return this.interstitialPool != null && this.interstitialPool.hasReadyAd();
        }
    }

    public boolean checkBannerReady() {
        if (this.isBannerAllowed()) {
            return false;
        } else {
            return this.bannerQueue != null && this.bannerQueue.hasLoadedItem();
        }
    }

    private boolean isInterstitialAllowed() {
        return this.mode == 1 && AdMobAdSource.isInitialized();
    }

    /**
     * True only after AdMob has started initializing but before it finishes. Callers use this to
     * park requests.
     */
    private boolean isBannerAllowed() {
        return this.mode == 1 && AdMobAdSource.isInitializing();
    }

    public static void scheduleFlush() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (AdManager.instanceLock) {
                    if (AdManager.instance == null) {
                        return;
                    }

                    // Two stages: the UI thread first, then a further 500 ms before flushing.
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AdManager.instance.flushPendingAds();
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Without an AdManager instance the method returns first, so the banner is not paused either.
     */
    public static void onActivityPause(Activity activity) {
        synchronized (AdManager.instanceLock) {
            if (AdManager.instance == null) {
                return;
            }

            AdManager.instance.notifyActivityPaused(activity);
        }

        BannerAd.onAppPause(activity);
    }

    public static void onActivityResume(Activity activity) {
        synchronized (AdManager.instanceLock) {
            if (AdManager.instance == null) {
                return;
            }

            AdManager.instance.notifyActivityResumed(activity);
        }

        BannerAd.onAppResume(activity);
    }

    /**
     * The assignment is posted to the UI thread, so isDisabled called right afterwards may still
     * see the old value.
     */
    public static void setPlatform(final int platform) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().platform = platform;
            }
        });
    }

    public static AdManager getInstance() {
        synchronized (AdManager.instanceLock) {
            if (AdManager.instance == null) {
                AdManager.instance = new AdManager();
            }

            return AdManager.instance;
        }
    }

    public void showInterstitialNow(boolean forceShow) {
        if (!this.isBannerAllowed()) {
            if (this.interstitialPool != null) {
                this.interstitialPool.showReadyAd(forceShow);
            }

        }
    }

    public void showBannerNow(boolean forceShow) {
        if (!this.isBannerAllowed()) {
            if (this.bannerQueue != null) {
                this.bannerQueue.showReadyItem(forceShow);
            }

        }
    }

    public void notifyActivityPaused(Activity activity) {
        if (null != this.activityListeners && this.activityListeners.size() > 0) {
            for (ActivityListener listener : activityListeners) {
                listener.onActivityPaused(activity);
            }
        }

    }

    public void showInterstitial(boolean forceShow) {
        if (!isDisabled()) {
            // init is called only when AdMob is neither initialized nor initializing, and it runs
            // at most once anyway.
            if (!this.isInterstitialAllowed() && !this.isBannerAllowed()) {
                this.init();
            }

            // while the SDK is still initializing, remember the request and run it on flush
            if (this.isBannerAllowed()) {
                try {
                    // At most one pool is ever pending: the list is emptied first and the latest
                    // forceShow wins.
                    if (this.pendingPools != null && this.pendingPools.size() > 0) {
                        this.pendingPools.clear();
                    }

                    if (this.interstitialPool != null && this.pendingPools != null) {
                        this.pendingPools.add(this.interstitialPool);
                    }

                    this.pendingInterstitialFlag = forceShow;
                } catch (Exception e) {
                    ;
                }
            } else if (this.interstitialPool != null) {
                this.interstitialPool.requestAd(forceShow);
            }

        }
    }

    public void showBanner(boolean forceShow) {
        if (!isDisabled()) {
            if (!this.isInterstitialAllowed() && !this.isBannerAllowed()) {
                this.init();
            }

            if (this.isBannerAllowed()) {
                try {
                    // At most one queue is ever pending: the list is emptied first and the latest
                    // forceShow wins.
                    if (this.pendingBannerQueues != null && this.pendingBannerQueues.size() > 0) {
                        this.pendingBannerQueues.clear();
                    }

                    if (this.bannerQueue != null && this.pendingBannerQueues != null) {
                        this.pendingBannerQueues.add(this.bannerQueue);
                    }

                    this.pendingBannerFlag = forceShow;
                } catch (Exception e) {
                    ;
                }
            } else if (this.bannerQueue != null) {
                this.bannerQueue.startQueue(forceShow);
            }

        }
    }

    public void notifyActivityResumed(Activity activity) {
        if (null != this.activityListeners && this.activityListeners.size() > 0) {
            for (ActivityListener listener : activityListeners) {
                listener.onActivityResumed(activity);
            }
        }

    }
}
