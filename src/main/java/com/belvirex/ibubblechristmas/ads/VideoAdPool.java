/*
 * Drives rewarded video loading across several sources, one at a time. requestAd fills a queue
 * with every source that is not yet ready, normal ones ahead of priority ones, and loadNext takes
 * them off in turn while currentAd names the one loading. Source callbacks move the queue along:
 * onAdCached starts the next load at once, onAdFinished starts it after a delay, and onAdDismissed
 * queues the shown source again. showReadyAd shows the first ready source, and events go to
 * LDJniHelper on the GL thread, using each source's getAdType as the id.
 */
package com.belvirex.ibubblechristmas.ads;

import android.os.Handler;
import android.os.Looper;

import com.belvirex.ibubblechristmas.LDJniHelper;
import com.belvirex.ibubblechristmas.ads.base.AdEventListener;
import com.belvirex.ibubblechristmas.ads.base.AdSource;
import com.belvirex.ibubblechristmas.iBubbleChristmas;

import java.util.ArrayList;

/**
 * Keeps normal and priority video ad sources, loads them one after another through a queue
 * and forwards their events to the native game.
 */
public class VideoAdPool extends AdEventListener {

    protected final Object normalLock = new Object();
    protected ArrayList<AdSource> normalAds = new ArrayList<>();
    protected final Object priorityLock = new Object();
    protected ArrayList<AdSource> priorityAds = new ArrayList<>();
    protected final Object queueLock = new Object();
    protected ArrayList<AdSource> queue = new ArrayList<>();
    protected final Object currentLock = new Object();
    /**
     * The source whose load is running or scheduled, or null when idle. It is cleared once that
     * source is ready or its load times out.
     */
    protected AdSource currentAd = null;
    protected boolean cached = false;
    /**
     * Set together with pendingDeadline when a load is delayed. The delayed runnable and requestAd
     * each start the load only while this still matches.
     */
    protected AdSource pendingAd = null;
    protected long pendingDeadline = 0;

    /**
     * The last value passed to requestAd or showReadyAd. Loads started from callbacks and delayed
     * runnables reuse it.
     */
    protected boolean muted = false;

    /**
     * Adds a source unless it is null, already loading or already queued. Priority sources go to
     * the back and normal ones to the front, so a re-queued normal source loads before any waiting
     * priority source. If nothing is loading, loading starts at once.
     */
    private void enqueue(AdSource ad) {
        if (ad == null) {
            return;
        }

        if (isQueued(ad)) {
            return;
        }

        if (ad.isPriority()) {
            synchronized (this.queueLock) {
                this.queue.add(ad);
            }
        } else {
            synchronized (this.queueLock) {
                try {
                    this.queue.add(0, ad);
                } catch (Exception e) {
                }
            }
        }

        if (this.currentAd == null) {
            loadNext(false);
        }
    }

    /**
     * Takes sources off the queue until one is loading or a load is scheduled, returning true in
     * that case and false once the queue is empty. Each recursive call first removes one entry, so
     * recursion ends when the queue runs out. With delayed true the load waits instead of starting
     * at once.
     */
    private boolean loadNext(final boolean delayed) {
        // A current source that is ready, or whose load timed out, no longer blocks the queue.
        synchronized (this.currentLock) {
            if (this.currentAd != null
                    && (this.currentAd.isLoadTimedOut() || this.currentAd.isReady())) {
                this.currentAd = null;
            }
        }

        if (this.currentAd != null) {
            return true;
        }

        AdSource nextAd;
        synchronized (this.queueLock) {
            if ((this.queue == null || this.queue.size() <= 0)) {
                return false;
            }

            nextAd = this.queue.get(0);
            this.queue.remove(0);
        }

        synchronized (this.currentLock) {
            this.currentAd = nextAd;
        }

        // Null entries are skipped.
        if (nextAd == null) {
            return loadNext(delayed);
        }

        // A priority source is skipped while any normal source is ready, and it is not put back in
        // the queue.
        if (nextAd.isPriority() && this.hasReadyNormal()) {
            synchronized (this.currentLock) {
                this.currentAd = null;
            }
            return loadNext(delayed);
        }

        // Sources that are already ready are skipped.
        if (this.currentAd.isReady()) {
            synchronized (this.currentLock) {
                this.currentAd = null;
            }
            return loadNext(delayed);
        }

        final AdSource ad = this.currentAd;
        if (delayed) {
            // Delay before loading: 15000 ms for a priority source, 1000 ms for a normal one.
            // pendingAd and pendingDeadline let requestAd start the load early if the delayed
            // runnable has not cleared them; the runnable then finds pendingAd changed and stops.
            long deadline = ad.isPriority() ? 15000L : 1000L;
            this.pendingAd = this.currentAd;
            this.pendingDeadline = System.currentTimeMillis() + deadline;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // requestAd may already have started this load and cleared pendingAd; in that
                    // case this runnable does nothing.
                    if (VideoAdPool.this.pendingAd != ad) {
                        return;
                    }
                    VideoAdPool.this.pendingAd = null;
                    VideoAdPool.this.pendingDeadline = 0;
                    if (VideoAdPool.this.currentAd != null) {
                        // loadAd returning false means this source started no load, so the next
                        // source is tried with the same delay.
                        if (!VideoAdPool.this.currentAd.loadAd(muted)) {
                            synchronized (VideoAdPool.this.currentLock) {
                                VideoAdPool.this.currentAd = null;
                            }
                            VideoAdPool.this.loadNext(delayed);
                        }
                    }
                }
            }, deadline);

            return true;
        } else {
            // loadAd returns false, for example, when loads are blocked or an ad is already
            // cached; the next source is then tried.
            if (!ad.loadAd(muted)) {
                synchronized (this.currentLock) {
                    this.currentAd = null;
                }
                return this.loadNext(delayed);
            }
            return true;
        }
    }

    /**
     * Rebuilds the queue from scratch with every source that is not ready: normal sources first in
     * list order, then priority sources. requestAd calls it while holding queueLock.
     */
    private void refillQueue() {
        this.cached = false;

        if (this.queue == null) {
            this.queue = new ArrayList<AdSource>();
        } else {
            this.queue.clear();
        }

        synchronized (this.normalLock) {
            if (this.normalAds.size() > 0) {
                for (AdSource ad : this.normalAds) {
                    if (!ad.isReady()) {
                        this.queue.add(ad);
                    }
                }
            }
        }

        synchronized (this.priorityLock) {
            if (this.priorityAds.size() > 0) {
                for (AdSource ad : this.priorityAds) {
                    if (!ad.isReady()) {
                        this.queue.add(ad);
                    }
                }
            }
        }
    }

    /**
     * True when the source is the current load or is waiting in the queue.
     */
    private boolean isQueued(AdSource ad) {
        if (ad == null) {
            return false;
        }
        if (this.currentAd == ad) {
            return true;
        }
        synchronized (this.queueLock) {
            if (this.queue != null && this.queue.size() > 0) {
                if (this.queue.contains(ad)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAdCompleted(AdSource ad) {
        // The event is passed to the native side on the GL thread, and any exception from that
        // call is dropped.
        final int id = ad.getAdType();
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LDJniHelper.videoAdsCompleted(id);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * When nothing is loading or queued, a full refill reloads every source that is not ready;
     * otherwise only the dismissed source is queued again.
     */
    @Override
    public void onAdDismissed(AdSource ad) {
        // Queue next one (find one not ready)
        if (this.currentAd == null && !(this.queue != null && this.queue.size() > 0)) {
            this.requestAd(this.muted);
        } else {
            this.enqueue(ad);
        }

        final int id = ad.getAdType();
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LDJniHelper.videoAdsDidDismiss(id);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onAdCached(AdSource ad) {
        this.cached = true;
        // If this source was the current load, the next source starts loading with no delay.
        if (ad == this.currentAd) {
            synchronized (this.currentLock) {
                this.currentAd = null;
            }
            this.loadNext(false);
        }

        final int id = ad.getAdType();
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LDJniHelper.videoAdsDidCache(id);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onAdShown(AdSource ad) {
        final int id = ad.getAdType();
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LDJniHelper.videoAdsDidShow(id);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sent by a source whose load failed; if it was the current load, the next source is loaded
     * after the delay that loadNext applies with delayed true.
     */
    @Override
    public void onAdFinished(AdSource ad) {
        if (ad == this.currentAd) {
            synchronized (this.currentLock) {
                this.currentAd = null;
            }
            this.loadNext(true);
        }
    }

    @Override
    public void onAdShowFailed(AdSource ad) {
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LDJniHelper.videoAdsShowFailed();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Registers the pool as the source's listener and stores the source once, in the priority or
     * normal list. Loading starts only with a later requestAd.
     */
    public void addAd(AdSource ad) {
        if (ad == null) {
            return;
        }

        ad.setListener(this);

        if (ad.isPriority()) {
            synchronized (this.priorityLock) {
                if (!this.priorityAds.contains(ad)) {
                    this.priorityAds.add(ad);
                }
            }
        } else {
            synchronized (this.normalLock) {
                if (!this.normalAds.contains(ad)) {
                    this.normalAds.add(ad);
                }
            }
        }
    }

    /**
     * Checks normal sources before priority ones.
     */
    public boolean hasReadyAd() {
        if (this.hasReadyNormal()) {
            return true;
        }
        if (this.hasReadyPriority()) {
            return true;
        }
        return false;
    }

    protected boolean hasReadyPriority() {
        synchronized (this.priorityLock) {
            if (this.priorityAds.size() > 0) {
                for (AdSource ad : this.priorityAds) {
                    if (ad.isReady()) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    protected boolean hasReadyNormal() {
        synchronized (this.normalLock) {
            if (this.normalAds.size() > 0) {
                for (AdSource ad : this.normalAds) {
                    if (ad.isReady()) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Keeps a running load going, starts a stalled delayed load, or refills an empty queue and
     * loads from its head.
     */
    public void requestAd(boolean muted) {
        this.muted = muted;

        synchronized (this.currentLock) {
            if (this.currentAd != null
                    && (this.currentAd.isLoadTimedOut() || this.currentAd.isReady())) {
                this.currentAd = null;
            }
        }

        // A delayed load more than 1000 ms past its deadline is started here. With the deadline at
        // T, a call at T+1500 loads now, while a call at T+500 leaves the load to the runnable.
        if (this.currentAd != null
                && this.pendingAd == this.currentAd
                && System.currentTimeMillis() - this.pendingDeadline > 1000L) {
            this.pendingAd = null;
            this.pendingDeadline = 0;
            if (!this.currentAd.loadAd(this.muted)) {
                synchronized (this.currentLock) {
                    this.currentAd = null;
                }
            }
        }

        if (this.currentAd != null) {
            return;
        }

        // The queue is rebuilt only when it is empty, so sources still queued keep their order.
        synchronized (this.queueLock) {
            if (this.queue == null || this.queue.size() <= 0) {
                this.refillQueue();
            }
        }

        this.loadNext(false);
    }

    /**
     * Tries every ready source, normal before priority, and returns true at the first showAd that
     * succeeds. A ready source whose showAd fails, as with an expired cache, passes the turn to
     * the next one.
     */
    public boolean showReadyAd(boolean muted) {
        this.muted = muted;

        ArrayList<AdSource> readyAds = new ArrayList<>();
        synchronized (this.normalLock) {
            for (AdSource ad : this.normalAds) {
                if (ad.isReady()) {
                    readyAds.add(ad);
                }
            }
        }
        synchronized (this.priorityLock) {
            for (AdSource ad : this.priorityAds) {
                if (ad.isReady()) {
                    readyAds.add(ad);
                }
            }
        }
        if (readyAds.size() > 0) {
            for (AdSource ad : readyAds) {
                if (ad.showAd(muted)) {
                    return true;
                }
            }
        }

        return false;
    }
}
