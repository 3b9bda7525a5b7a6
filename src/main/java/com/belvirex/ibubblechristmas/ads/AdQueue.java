/*
 * Cycles a fixed set of interstitial sources through loading, with at most one load in flight at a
 * time. addItem registers a source and makes this queue its listener. startQueue fills the waiting
 * list with sources that are not ready, and loadNext takes them from the front, skipping sources
 * that are already ready and sources whose load does not start. The load callbacks clear current
 * and move on to the next source, and a dismissed source goes back into the line. showReadyItem
 * shows the first ready source, or restarts loading when none could be shown.
 */
package com.belvirex.ibubblechristmas.ads;

import com.belvirex.ibubblechristmas.ads.base.InterstitialAdSource;
import com.belvirex.ibubblechristmas.ads.base.InterstitialListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads interstitial sources one at a time. current is the source whose load is in flight, and
 * waitingItems holds the sources waiting their turn to load.
 */
public class AdQueue extends InterstitialListener {

    /**
     * Every registered source, without duplicates. Sources are never removed.
     */
    protected final Object itemsLock = new Object();
    protected ArrayList<InterstitialAdSource> items;
    protected final Object waitingLock = new Object();
    /**
     * First in, first out: loadNext always takes index 0.
     */
    protected ArrayList<InterstitialAdSource> waitingItems;
    protected final Object currentLock = new Object();
    /**
     * The one source whose load is in flight, or null when idle.
     */
    protected InterstitialAdSource current;
    /**
     * Last value given to startQueue or showReadyItem. Every loadInterstitial call uses it.
     */
    private boolean muted;

    public AdQueue() {
        this.items = new ArrayList<>();
        this.waitingItems = new ArrayList<>();
        this.current = null;
        this.muted = false;
    }

    // queues every registered source that has no ad ready yet
    private void refillWaitingItems() {
        if (null == this.waitingItems) {
            this.waitingItems = new ArrayList<>();
        } else {
            this.waitingItems.clear();
        }

        synchronized (this.itemsLock) {
            if (this.items.size() > 0) {
                Iterator<InterstitialAdSource> iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    InterstitialAdSource source = iterator.next();
                    if (!source.isInterstitialReady()) {
                        this.waitingItems.add(source);
                    }
                }
            }

        }
    }

    @Override
    public void onAdDismissed(InterstitialAdSource source) {
        // Busy means a load is in flight or sources are waiting; the dismissed source then joins
        // the end of the line. When idle, startQueue refills the line from every source that is
        // not ready.
        if (null != this.current || null != this.waitingItems && this.waitingItems.size() > 0) {
            this.enqueue(source);
        } else {
            this.startQueue(this.muted);
        }

    }

    @Override
    public void onAdLoaded(InterstitialAdSource source) {
        // Compared by reference. A callback from a source that is not current is ignored and does
        // not move the queue on.
        if (source == this.current) {
            synchronized (this.currentLock) {
                this.current = null;
            }

            this.loadNext();
        }

    }

    /**
     * Showing needs no action here; the next load is triggered by onAdDismissed.
     */
    @Override
    public void onAdShown(InterstitialAdSource source) {
    }

    @Override
    public void onAdLoadFailed(InterstitialAdSource source) {
        if (source == this.current) {
            synchronized (this.currentLock) {
                this.current = null;
            }

            this.loadNext();
        }

    }

    /**
     * A null source is ignored. The listener is set even when the source is already registered.
     */
    public void addItem(InterstitialAdSource source) {
        if (source != null) {
            source.setInterstitialListener(this);
            synchronized (this.itemsLock) {
                if (!this.items.contains(source)) {
                    this.items.add(source);
                }

            }
        }
    }

    /**
     * A source that is already current or waiting is ignored. Otherwise it is added, and loading
     * starts right away if nothing is in flight.
     */
    protected void enqueue(InterstitialAdSource source) {
        if (source != null) {
            if (!this.isQueued(source)) {
                synchronized (this.waitingLock) {
                    this.waitingItems.add(source);
                }

                if (this.current == null) {
                    this.loadNext();
                }

            }
        }
    }

    // takes the next queued source and starts loading it, skipping sources that are already ready
    protected boolean loadNext() {
        // A load that timed out or already finished is dropped, so it cannot block the line
        // forever.
        synchronized (this.currentLock) {
            if (this.current != null && (this.current.isInterstitialLoadTimedOut() || this.current.isInterstitialReady())) {
                this.current = null;
            }
        }

        // A load is still in flight, so nothing new starts and true means the queue is busy.
        if (this.current != null) {
            return true;
        } else {
            InterstitialAdSource next;
            synchronized (this.waitingLock) {
                if (this.waitingItems == null || this.waitingItems.size() <= 0) {
                    return false;
                }

                next = this.waitingItems.get(0);
                this.waitingItems.remove(0);
            }

            synchronized (this.currentLock) {
                this.current = next;
            }

            // A null entry is skipped by moving on to the next one.
            if (null == next) {
                return this.loadNext();
            } else if (next.isInterstitialReady()) {
                synchronized (this.currentLock) {
                    this.current = null;
                }

                return this.loadNext();
            } else {
                // loadInterstitial reports whether a load actually started. If it did not, the
                // source is dropped and the next one is tried. Example: for a line of A (ready), B
                // (does not start) and C, A and B are skipped and C loads, so the result is true.
                // Each recursion removes one entry, so it stops once the line is empty.
                boolean started = this.current.loadInterstitial(this.muted);
                if (!started) {
                    synchronized (this.currentLock) {
                        this.current = null;
                    }

                    return this.loadNext();
                } else {
                    return started;
                }
            }
        }
    }

    /**
     * current is compared without taking currentLock.
     */
    protected boolean isQueued(InterstitialAdSource source) {
        if (source == null) {
            return false;
        } else if (this.current == source) {
            return true;
        } else {
            synchronized (this.waitingLock) {
                if (this.waitingItems != null && this.waitingItems.size() > 0) {
                    return this.waitingItems.contains(source);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * True as soon as any registered source is ready; false when no sources are registered.
     */
    public boolean hasLoadedItem() {
        synchronized (this.itemsLock) {
            if (this.items.size() > 0) {
                Iterator<InterstitialAdSource> iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    InterstitialAdSource source = iterator.next();
                    if (source.isInterstitialReady()) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * The line is refilled only when it is empty, so sources already waiting keep their order.
     */
    public void startQueue(boolean muted) {
        this.muted = muted;
        synchronized (this.currentLock) {
            if (this.current != null && (this.current.isInterstitialLoadTimedOut() || this.current.isInterstitialReady())) {
                this.current = null;
            }
        }

        if (this.current == null) {
            synchronized (this.waitingLock) {
                if (this.waitingItems == null || this.waitingItems.size() <= 0) {
                    this.refillWaitingItems();
                }
            }

            this.loadNext();
        }
    }

    /**
     * Ready sources are gathered under itemsLock and shown outside it. Each is tried in turn until
     * one showInterstitial returns true. After a show, true is returned and no new load starts;
     * onAdDismissed handles reloading later.
     */
    public boolean showReadyItem(boolean muted) {
        this.muted = muted;
        ArrayList<InterstitialAdSource> loaded = new ArrayList<>();
        synchronized (this.itemsLock) {
            Iterator<InterstitialAdSource> iterator = this.items.iterator();

            while (iterator.hasNext()) {
                InterstitialAdSource source = iterator.next();
                if (source.isInterstitialReady()) {
                    loaded.add(source);
                }
            }
        }

        if (loaded.size() > 0) {
            Iterator<InterstitialAdSource> iterator = loaded.iterator();

            while (iterator.hasNext()) {
                InterstitialAdSource source = iterator.next();
                if (source.showInterstitial(muted)) {
                    return true;
                }
            }
        }

        // Reached when nothing was ready or no show succeeded, so loading starts again.
        this.startQueue(this.muted);
        return false;
    }
}
