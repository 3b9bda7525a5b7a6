/*
 * Gates every ad request behind one lazily created manager; the static entry points mostly post
 * their work to the UI thread of the shared activity. init runs once, sets mode to 1 and, unless
 * ads are disabled, starts AdMob and builds the interstitial queue and video pool. While AdMob
 * reports itself initializing, prepare calls only record which queue or pool to start and with
 * which muted flag. scheduleFlush later replays those requests on timed delays and then lets
 * BannerAd show a banner it had deferred. Activity pause and resume go to the registered listeners
 * and then to the banner.
 */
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
 * Singleton that starts AdMob and holds one interstitial queue and one video pool. Requests made
 * while AdMob is initializing are parked in the pending lists and replayed after scheduleFlush.
 */
public class AdManager {

    /**
     * Created only by getInstance, under instanceLock. scheduleFlush and the activity callbacks
     * read it under the same lock and do nothing while it is null, so they never create it.
     */
    private static AdManager instance;
    private static final Object instanceLock = new Object();
    /**
     * Set only through setSpeedTier. A value of 4 makes isDisabled report true.
     */
    private int speedTier = 0;
    private boolean started = false;
    /**
     * 0 until init runs, then 1. The AdMob readiness checks and BannerAd act only when it is 1, so
     * before init both readiness checks are false.
     */
    private int mode = 0;
    private AdQueue interstitialQueue = null;
    private VideoAdPool videoPool = null;
    /**
     * Stays null until init builds it in mode 1; the notify methods check for null before
     * iterating.
     */
    private ArrayList<ActivityListener> activityListeners = null;
    /**
     * Muted flag used when the parked interstitial queues are started at flush time.
     */
    private boolean pendingInterstitialMuted = false;
    /**
     * Holds at most one entry, because prepareInterstitial clears the list before adding.
     */
    private ArrayList<AdQueue> pendingInterstitialQueues = new ArrayList<>();
    /**
     * Muted flag used when the parked video pools request ads at flush time.
     */
    private boolean pendingVideoMuted = false;
    /**
     * Holds at most one entry, because prepareVideo clears the list before adding.
     */
    private ArrayList<VideoAdPool> pendingVideoPools = new ArrayList<>();

    public static void initOnUiThread() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().init();
            }
        });
    }

    public static boolean isVideoReady() {
        return AdManager.getInstance().checkVideoReady();
    }

    public static void prepareVideoOnUiThread(final boolean muted) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().prepareVideo(muted);
            }
        });
    }

    public static void prepareInterstitialOnUiThread(final boolean muted) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().prepareInterstitial(muted);
            }
        });
    }

    /**
     * Readiness is sampled on the calling thread before the show is posted. The show is posted
     * even when false is returned, so the returned value can differ from what the pool finds when
     * the runnable runs.
     */
    public static boolean showVideoIfReady(final boolean muted) {
        boolean ready = AdManager.getInstance().checkVideoReady();
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().showVideoNow(muted);
            }
        });
        return ready;
    }

    /**
     * Same pattern as showVideoIfReady: readiness is sampled now, and the show is posted either
     * way.
     */
    public static boolean showInterstitialIfReady(final boolean muted) {
        boolean ready = AdManager.getInstance().checkInterstitialReady();
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().showInterstitialNow(muted);
            }
        });
        return ready;
    }

    // starts the queues deferred while the SDK was initializing, 100 ms apart
    private boolean flushInterstitialQueues() {
        // True once at least one queue has been started or scheduled.
        boolean present = false;
        try {
            if (pendingInterstitialQueues.size() > 0) {
                long delay = 0;
                // Example for three queues: starts at 0, 100 and 200 ms. Delayed runnables read
                // pendingInterstitialMuted when they run, not when posted.
                for (Iterator<AdQueue> iterator = pendingInterstitialQueues.iterator(); iterator.hasNext(); delay += 100L) {
                    final AdQueue queue = iterator.next();
                    if (delay > 0L) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                queue.startQueue(AdManager.this.pendingInterstitialMuted);
                            }
                        }, delay);
                    } else {
                        // The first queue starts synchronously; only later ones go through the
                        // main-thread Handler.
                        queue.startQueue(pendingInterstitialMuted);
                    }

                    present = true;
                }

                // Cleared after the loop so the same requests are not replayed by a later flush.
                pendingInterstitialQueues.clear();
            }
        } catch (Exception e) {
        }

        // True makes flushPendingAds hold the video pools back a further 300 ms.
        return present;
    }

    /**
     * Unlike the interstitial flush, this returns nothing, because no later step waits on it.
     */
    private void flushVideoPools() {
        try {
            if (pendingVideoPools.size() > 0) {
                long delay = 0L;
                // Same 100 ms spacing as the interstitial queues. Delayed runnables read
                // pendingVideoMuted when they run.
                for (Iterator<VideoAdPool> iterator = pendingVideoPools.iterator(); iterator.hasNext(); delay += 100L) {
                    final VideoAdPool pool = iterator.next();
                    if (delay > 0L) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                pool.requestAd(pendingVideoMuted);
                            }
                        }, delay);
                    } else {
                        pool.requestAd(pendingVideoMuted);
                    }
                }

                pendingVideoPools.clear();
            }
        } catch (Exception e) {
        }

    }

    public static int getMode() {
        return AdManager.instance == null ? 0 : AdManager.instance.mode;
    }

    /**
     * The started flag makes init run only once. It is set even when ads are disabled, so a later
     * call cannot build the queue and pool after ads become enabled again.
     */
    public void init() {
        if (!this.started) {
            this.started = true;
            // Mode becomes 1 even when isDisabled is true, so getMode alone does not mean ads are
            // active; BannerAd checks isDisabled separately.
            if (this.mode == 0) {
                this.mode = 1;
            }

            if (!isDisabled()) {
                if (this.mode == 1) {
                    AdMobAdSource.initAdMob(0);
                    this.interstitialQueue = new AdQueue();
                    this.videoPool = new VideoAdPool();
                    // firstSource is shared by the interstitial queue and the video pool;
                    // secondSource goes only to the pool.
                    AdMobAdSource firstSource = new AdMobAdSource();
                    this.interstitialQueue.addItem(firstSource);
                    this.videoPool.addAd(firstSource);
                    AdMobAdSource secondSource = new AdMobAdSource();
                    this.videoPool.addAd(secondSource);
                    // Created empty here.
                    this.activityListeners = new ArrayList<>();
                }

            }
        }
    }

    /**
     * Runs on the main looper 500 ms after scheduleFlush is posted.
     */
    private void flushPendingAds() {
        // Measured from scheduleFlush: interstitial queues start at 500 ms. The video pools start
        // at 800 ms when an interstitial queue was pending, otherwise also at 500 ms.
        if (flushInterstitialQueues()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    flushVideoPools();
                }
            }, 300L);
        } else {
            flushVideoPools();
        }

        // Called whether or not any ads were pending, so a banner deferred during initialization
        // is shown on every flush.
        BannerAd.showPendingBanner();
    }

    // ads are turned off on a few Android 8.1 devices and at speed tier 4
    public static boolean isDisabled() {
        try {
            // Only the listed device names match.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && null != Build.DEVICE) {
                String device = Build.DEVICE;
                if (device.contains("HWDRA-MG") || device.contains("U683CL") || device.contains("HWCAG-L6737M")) {
                    return true;
                }
            }

            // getInstance creates the manager if it does not exist yet. An exception here, or in
            // the device check, makes this method return false, so ads stay enabled.
            return AdManager.getInstance().speedTier == 4;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean checkVideoReady() {
        // While AdMob is still initializing (isAdMobInitializing true), nothing counts as ready.
        if (this.isAdMobInitializing()) {
            return false;
        } else {
            // False before init, while the pool is still null.
            return this.videoPool != null && this.videoPool.hasReadyAd();
        }
    }

    public boolean checkInterstitialReady() {
        if (this.isAdMobInitializing()) {
            return false;
        } else {
            // False before init, while the queue is still null.
            return this.interstitialQueue != null && this.interstitialQueue.hasLoadedItem();
        }
    }

    private boolean isAdMobInitialized() {
        return this.mode == 1 && AdMobAdSource.isInitialized();
    }

    private boolean isAdMobInitializing() {
        return this.mode == 1 && AdMobAdSource.isInitializing();
    }

    /**
     * If no manager exists when the UI thread runs this, nothing is scheduled and any parked
     * requests stay parked.
     */
    public static void scheduleFlush() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (AdManager.instanceLock) {
                    if (AdManager.instance == null) {
                        return;
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The instance is read when the delayed runnable runs, outside
                            // instanceLock.
                            AdManager.instance.flushPendingAds();
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * With no manager, this returns before BannerAd.onAppPause, so the banner is not paused
     * either.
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

    /**
     * With no manager, this returns before BannerAd.onAppResume, so the banner is not resumed
     * either.
     */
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
     * The value is applied later on the UI thread, so an isDisabled call made before that runnable
     * runs still sees the old tier.
     */
    public static void setSpeedTier(final int speedTier) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AdManager.getInstance().speedTier = speedTier;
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

    /**
     * While AdMob is initializing, this returns without showing anything and without parking the
     * request.
     */
    public void showVideoNow(boolean muted) {
        if (!this.isAdMobInitializing()) {
            if (this.videoPool != null) {
                this.videoPool.showReadyAd(muted);
            }

        }
    }

    public void showInterstitialNow(boolean muted) {
        if (!this.isAdMobInitializing()) {
            if (this.interstitialQueue != null) {
                this.interstitialQueue.showReadyItem(muted);
            }

        }
    }

    /**
     * Forwards the pause to each listener in list order; a null or empty list means nothing is
     * called.
     */
    public void notifyActivityPaused(Activity activity) {
        if (null != this.activityListeners && this.activityListeners.size() > 0) {
            for (ActivityListener listener : activityListeners) {
                listener.onActivityPaused(activity);
            }
        }

    }

    /**
     * When ads are disabled, nothing happens and nothing is parked. Otherwise init is tried first;
     * it does nothing after its first run. The request is then parked if AdMob is still
     * initializing, or sent straight to the pool.
     */
    public void prepareVideo(boolean muted) {
        if (!isDisabled()) {
            if (!this.isAdMobInitialized() && !this.isAdMobInitializing()) {
                this.init();
            }

            // while the SDK is still initializing, remember the request and run it on flush
            if (this.isAdMobInitializing()) {
                try {
                    // At most one pool is ever pending: the list is emptied first and the latest
                    // muted flag wins.
                    if (this.pendingVideoPools != null && this.pendingVideoPools.size() > 0) {
                        this.pendingVideoPools.clear();
                    }

                    if (this.videoPool != null && this.pendingVideoPools != null) {
                        this.pendingVideoPools.add(this.videoPool);
                    }

                    this.pendingVideoMuted = muted;
                } catch (Exception e) {
                }
            } else if (this.videoPool != null) {
                this.videoPool.requestAd(muted);
            }

        }
    }

    /**
     * Follows the same steps as prepareVideo, but for the interstitial queue, which is started
     * instead of sent a request.
     */
    public void prepareInterstitial(boolean muted) {
        if (!isDisabled()) {
            if (!this.isAdMobInitialized() && !this.isAdMobInitializing()) {
                this.init();
            }

            if (this.isAdMobInitializing()) {
                try {
                    // At most one queue is ever pending: the list is emptied first and the latest
                    // muted flag wins.
                    if (this.pendingInterstitialQueues != null && this.pendingInterstitialQueues.size() > 0) {
                        this.pendingInterstitialQueues.clear();
                    }

                    if (this.interstitialQueue != null && this.pendingInterstitialQueues != null) {
                        this.pendingInterstitialQueues.add(this.interstitialQueue);
                    }

                    this.pendingInterstitialMuted = muted;
                } catch (Exception e) {
                }
            } else if (this.interstitialQueue != null) {
                // Starting the queue makes it load every registered source that has no ad ready
                // yet.
                this.interstitialQueue.startQueue(muted);
            }

        }
    }

    /**
     * Forwards the resume to each listener in list order; a null or empty list means nothing is
     * called.
     */
    public void notifyActivityResumed(Activity activity) {
        if (null != this.activityListeners && this.activityListeners.size() > 0) {
            for (ActivityListener listener : activityListeners) {
                listener.onActivityResumed(activity);
            }
        }

    }
}
