/*
 * Runs a single bottom-anchored AdMob banner for the app and acts as its ad listener. The first
 * show builds a layout and AdView; later shows only change visibility and may ask for another ad.
 * Show requests made before AdMob finishes initializing set pendingShow, which AdManager's flush
 * replays through showPendingBanner. A set of flags makes sure the game hears about a shown
 * banner, with its height, once per show on the GL thread through LDJniHelper. The notice comes
 * straight away if an ad is already loaded, or from onAdLoaded otherwise. hideBanner resets the
 * flags so that the next show requests a new ad.
 */
package com.belvirex.ibubblechristmas.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.belvirex.ibubblechristmas.LDJniHelper;
import com.belvirex.ibubblechristmas.admob.AdMobAdSource;
import com.belvirex.ibubblechristmas.iBubbleChristmas;

public class BannerAd extends AdListener {

    private static BannerAd instance;
    private static final Object instanceLock = new Object();
    private static final Object bannerLock = new Object();
    /**
     * Set only when a show arrives before AdMob has initialized, and cleared only by hideBanner.
     */
    private boolean pendingShow = false;
    private String bannerId = null;
    /**
     * True at the start, after a failed load and after hiding. It forces a new request on the next
     * show even when an ad is already loaded.
     */
    private boolean needsLoad = true;
    /**
     * Guarded by bannerLock. True once the shown notice has been sent for the current show.
     */
    private boolean bannerShown = false;
    /**
     * True until showBanner gets past its checks, and again after hiding. While it is true,
     * onAdLoaded does not send the shown notice.
     */
    private boolean firstAttempt = true;
    /**
     * Set by the first successful load and never reset, so later shows can send the notice
     * straight away.
     */
    private boolean adLoaded = false;
    /**
     * Filled in once, when the AdView is created.
     */
    private Point bannerPosition = new Point(0, 0);
    private AdView adView = null;
    /**
     * Starts as the standard size and is replaced by the adaptive size when the view is created.
     * The height in the shown notice comes from it.
     */
    private AdSize adSize = AdSize.BANNER;

    /**
     * Does not create the banner; with no instance, nothing is shown.
     */
    public static void showPendingBanner() {
        synchronized (BannerAd.instanceLock) {
            if (BannerAd.instance != null) {
                BannerAd.instance.tryShowBanner();
            }
        }
    }

    private void tryShowBanner() {
        if (this.pendingShow) {
            this.showBanner();
        }
    }

    public static void onAppPause(Context context) {
        synchronized (BannerAd.instanceLock) {
            if (BannerAd.instance != null) {
                BannerAd.instance.pauseAdView(context);
            }
        }
    }

    public static void onAppResume(Context context) {
        synchronized (BannerAd.instanceLock) {
            if (BannerAd.instance != null) {
                BannerAd.instance.resumeAdView(context);
            }
        }
    }

    private void pauseAdView(Context context) {
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    private void resumeAdView(Context context) {
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * On API 17 and later, the real metrics include the system bars. If both metric calls fail, 0
     * is returned.
     */
    private int getScreenHeight() {
        int heightPixels = 0;
        Activity activity = iBubbleChristmas.sharedInstance();
        DisplayMetrics metrics = new DisplayMetrics();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }

            heightPixels = metrics.heightPixels;
        } catch (Exception e) {
            // fall back to the display metrics without system decorations
            try {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                heightPixels = metrics.heightPixels;
            } catch (Exception ignored) {
            }
        }

        return heightPixels;
    }

    public static BannerAd getInstance() {
        synchronized (BannerAd.instanceLock) {
            if (BannerAd.instance == null) {
                BannerAd.instance = new BannerAd();
            }

            return BannerAd.instance;
        }
    }

    /**
     * Posted to the GL thread, where the native side is called.
     */
    private void notifyBannerDismissed() {
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            public void run() {
                LDJniHelper.postWillDismissBannerAdNotification();
            }
        });
    }

    /**
     * The height is computed on the calling thread, before the post. The offset sent is always 0.
     */
    private void notifyBannerShown() {
        final float offset = 0.0F;
        final float height = this.adSize.getHeightInPixels(iBubbleChristmas.sharedInstance());
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            public void run() {
                LDJniHelper.setBannerAdHeightInternal(offset, height);
                LDJniHelper.postWillShowBannerAdNotification();
            }
        });
    }

    /**
     * The checks run in a fixed order: ads disabled, then mode 1, then AdMob initialized. Only the
     * last one records a deferred show.
     */
    private void showBanner() {
        if (!AdManager.isDisabled()) {
            if (AdManager.getMode() != 1) {
                return;
            }

            // remember the request until the ad SDK has finished initializing
            if (!AdMobAdSource.isInitialized()) {
                this.pendingShow = true;
                return;
            }

            try {
                Activity activity = iBubbleChristmas.sharedInstance();
                if (this.adView == null) {
                    int screenHeight = this.getScreenHeight();
                    this.adSize = this.getAdSize();
                    int bannerHeight = this.adSize.getHeightInPixels(activity);
                    this.bannerPosition.x = 0;
                    // Top edge of the banner, e.g. 2340 - 150 = 2190. The views themselves are
                    // pinned to the bottom with WRAP_CONTENT sizes.
                    this.bannerPosition.y = screenHeight - bannerHeight;
                    RelativeLayout layout = new RelativeLayout(activity);
                    layout.setId(1000);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Adds the layout on top of the activity's existing content instead of
                    // replacing it.
                    activity.addContentView(layout, layoutParams);
                    this.adView = new AdView(activity);
                    this.adView.setAdUnitId(this.getBannerId());
                    this.adView.setAdSize(this.adSize);
                    this.adView.setAdListener(this);
                    this.adView.setBackgroundColor(Color.TRANSPARENT);
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout.addView(this.adView, adParams);
                }

                this.adView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

            // Cleared even if view creation threw, so a load that finishes later can still send
            // the shown notice.
            this.firstAttempt = false;
            // An ad from an earlier load is already there, so the game is told now instead of
            // waiting for onAdLoaded.
            if (this.adLoaded && !this.bannerShown) {
                synchronized (BannerAd.bannerLock) {
                    this.bannerShown = true;
                }

                this.notifyBannerShown();
            }

            try {
                if (!this.adLoaded || this.needsLoad) {
                    this.needsLoad = false;
                    AdRequest request = new AdRequest.Builder().build();
                    // If view creation failed, adView is still null here, and the catch below
                    // absorbs the resulting exception.
                    this.adView.loadAd(request);
                }
            } catch (Exception e) {
            }

        }
    }

    private String getBannerId() {
        // Fetched from the native helper on first use, then cached.
        if (null == this.bannerId) {
            this.bannerId = LDJniHelper.getDefaultAdmobBannerID();
        }

        return this.bannerId;
    }

    public static void hideBannerOnUiThread() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                BannerAd.getInstance().hideBanner();
            }
        });
    }

    /**
     * Sends the dismissed notice even when no banner was shown.
     */
    private void hideBanner() {
        this.pendingShow = false;
        synchronized (BannerAd.bannerLock) {
            this.bannerShown = false;
        }

        this.firstAttempt = true;
        this.needsLoad = true;
        if (null != this.adView) {
            // The view keeps its loaded ad.
            this.adView.setVisibility(View.INVISIBLE);
        }

        this.notifyBannerDismissed();
    }

    /**
     * Creates the instance if needed; a new instance reports false.
     */
    public static boolean isBannerShown() {
        synchronized (BannerAd.bannerLock) {
            return BannerAd.getInstance().bannerShown;
        }
    }

    public static void showBannerOnUiThread() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                BannerAd.getInstance().showBanner();
            }
        });
    }

    /**
     * The width in dp comes from pixels divided by density, for example 1080 / 2.625 = 411. If
     * anything throws, the standard BANNER size is used.
     */
    private AdSize getAdSize() {
        try {
            Activity activity = iBubbleChristmas.sharedInstance();
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int widthDp = (int) (metrics.widthPixels / metrics.density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
        } catch (Exception e) {
            return AdSize.BANNER;
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // Only flags that the next show must request again; no retry starts here.
        this.needsLoad = true;
    }

    @Override
    public void onAdLoaded() {
        this.adLoaded = true;

        try {
            // The notice is sent only when a show has been attempted since the last hide and no
            // notice has gone out yet, so a load that finishes after hiding stays silent.
            if (!this.bannerShown && !this.firstAttempt) {
                synchronized (BannerAd.bannerLock) {
                    this.bannerShown = true;
                }

                this.notifyBannerShown();
            }
        } catch (Exception e) {
        }

    }
}
