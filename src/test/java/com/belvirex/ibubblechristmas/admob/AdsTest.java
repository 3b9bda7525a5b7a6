/*
 * Checks banner, interstitial and rewarded-video behaviour, either through LDJniHelper as the game
 * calls it or directly on AdMobAdSource, VideoAdPool and AdQueue objects. Tests that go through
 * initAds call settle so initialization and loads can finish. Tests on freshly built sources only
 * idle the main looper. Results come from the ready and show return values, the banner view's
 * state and the strings in ShadowLDJniHelper.calls.
 */
package com.belvirex.ibubblechristmas.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvirex.ibubblechristmas.GameTestSupport;
import com.belvirex.ibubblechristmas.LDJniHelper;
import com.belvirex.ibubblechristmas.ShadowLDJniHelper;
import com.belvirex.ibubblechristmas.ads.AdManager;
import com.belvirex.ibubblechristmas.ads.AdQueue;
import com.belvirex.ibubblechristmas.ads.VideoAdPool;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Banner, interstitial and rewarded video, called as the native game calls them. */
public class AdsTest extends GameTestSupport {
    /**
     * The exact strings recorded for a cached video and a completed video, compared by equality.
     */
    private static final String CACHED = "videoAdsDidCache(10)";
    private static final String COMPLETED = "videoAdsCompleted(10)";

    /**
     * The banner is the first child of the container with id 1000 in the activity; the casts fail
     * if that layout changes.
     */
    private AdView bannerView() {
        return (AdView) ((ViewGroup) activity.findViewById(1000)).getChildAt(0);
    }

    /**
     * initAds sets the initializing flag at once, and only after settle does it turn into
     * initialized.
     */
    @Test
    public void initAdsStartsAdMob() throws Exception {
        LDJniHelper.initAds();
        assertTrue(AdMobAdSource.isInitializing());
        settle();
        assertTrue(AdMobAdSource.isInitialized());
        assertEquals(1, AdManager.getMode());
        assertFalse(AdManager.isDisabled());
    }

    /**
     * A banner asked for while AdMob is still starting is not displayed until settle. Its height
     * is reported as 50 dp in pixels, so a density of 1.0 gives "50.0". Dismissing hides the view
     * as INVISIBLE rather than removing it, and records a third call.
     */
    @Test
    public void bannerAskedForDuringStartShowsAndDismisses() throws Exception {
        LDJniHelper.initAds();
        LDJniHelper.showBannerAd();
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        settle();
        assertTrue(LDJniHelper.isDisplayingBannerAd());
        float height = 50 * activity.getResources().getDisplayMetrics().density;
        assertEquals(Arrays.asList("setBannerAdHeightInternal(0.0, " + height + ")", "postWillShowBannerAdNotification()"),
                ShadowLDJniHelper.calls);
        assertEquals(View.VISIBLE, bannerView().getVisibility());

        LDJniHelper.dismissBannerAd();
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        assertEquals("postWillDismissBannerAdNotification()", ShadowLDJniHelper.calls.get(2));
        assertEquals(View.INVISIBLE, bannerView().getVisibility());
    }

    /**
     * Pausing and resuming the activity must reach the AdView.
     */
    @Test
    public void activityPauseAndResumeReachTheBanner() throws Exception {
        LDJniHelper.initAds();
        settle();
        LDJniHelper.showBannerAd();
        settle();
        controller.pause();
        assertTrue(bannerView().isPaused());
        controller.resume();
        assertFalse(bannerView().isPaused());
    }

    /**
     * Each loaded interstitial shows once. Right after a show there is none ready, so the call
     * returns false, and after another settle a new one has loaded.
     */
    @Test
    public void interstitialShowsOnceLoaded() throws Exception {
        LDJniHelper.initAds();
        LDJniHelper.prepareInterstitialAd();
        assertFalse(LDJniHelper.showInterstitialAd());
        settle();
        assertTrue(LDJniHelper.showInterstitialAd());
        assertFalse(LDJniHelper.showInterstitialAd());
        settle();
        assertTrue(LDJniHelper.showInterstitialAd());
    }

    /**
     * Preparing reports two cache events. A show then records show, completion and dismiss, and a
     * new cache event follows as the next video loads.
     */
    @Test
    public void videoAdCachesShowsAndCompletes() throws Exception {
        LDJniHelper.initAds();
        LDJniHelper.prepareVideoAds();
        assertFalse(LDJniHelper.isVideoAdAvailable());
        settle();
        assertTrue(LDJniHelper.isVideoAdAvailable());
        assertEquals(Arrays.asList(CACHED, CACHED), ShadowLDJniHelper.calls);

        ShadowLDJniHelper.calls.clear();
        assertTrue(LDJniHelper.showVideoAd());
        settle();
        assertEquals(Arrays.asList("videoAdsDidShow(10)", COMPLETED, "videoAdsDidDismiss(10)", CACHED),
                ShadowLDJniHelper.calls);
    }

    /**
     * The first source has an empty unit id, so its load fails. After one idle neither source is
     * ready yet. After settle only the second is ready, and a single cache report shows the failed
     * source reported nothing.
     */
    @Test
    public void failedLoadLeavesNothingReadyAndMovesOn() throws Exception {
        VideoAdPool pool = new VideoAdPool();
        AdMobAdSource failing = new AdMobAdSource();
        failing.rewardedAdUnitId = "";
        AdMobAdSource next = new AdMobAdSource();
        pool.addAd(failing);
        pool.addAd(next);
        pool.requestAd(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failing.isReady());
        assertFalse(next.isReady());
        settle();
        assertFalse(failing.isReady());
        assertTrue(next.isReady());
        assertEquals(Collections.singletonList(CACHED), ShadowLDJniHelper.calls);
    }

    /**
     * Completion is reported only when a reward and a dismiss have both arrived, in either order.
     * Dismiss then reward gives one report, a second reward alone gives none, and the dismiss that
     * pairs with it gives the second.
     */
    @Test
    public void completionNeedsBothRewardAndDismissInEitherOrder() {
        VideoAdPool pool = new VideoAdPool();
        AdMobAdSource source = new AdMobAdSource();
        pool.addAd(source);
        source.onRewardedDismissed();
        assertFalse(ShadowLDJniHelper.calls.contains(COMPLETED));
        source.onRewardEarned(null);
        assertEquals(1, Collections.frequency(ShadowLDJniHelper.calls, COMPLETED));
        source.onRewardEarned(null);
        assertEquals(1, Collections.frequency(ShadowLDJniHelper.calls, COMPLETED));
        source.onRewardedDismissed();
        assertEquals(2, Collections.frequency(ShadowLDJniHelper.calls, COMPLETED));
    }

    /**
     * The source is registered with both a queue and a pool so that both of its load paths run.
     * Each loaded ad shows once, and the second show of each returns false.
     */
    @Test
    public void shownAdIsNotShownAgain() {
        AdMobAdSource source = new AdMobAdSource();
        new AdQueue().addItem(source);
        new VideoAdPool().addAd(source);
        source.loadInterstitial(false);
        source.loadAd(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(source.isInterstitialReady());
        assertTrue(source.showInterstitial(false));
        assertFalse(source.isInterstitialReady());
        assertFalse(source.showInterstitial(false));
        assertTrue(source.showAd(false));
        assertFalse(source.isReady());
        assertFalse(source.showAd(false));
    }

    /**
     * The private interstitial is read by reflection and shown directly, with an empty callback
     * replacing the source's own, so the source's later show of that same ad is the one that
     * fails. showInterstitial still returns true, and after idling the source has a ready
     * interstitial again.
     */
    @Test
    public void interstitialThatFailsToShowIsLoadedAgain() throws Exception {
        AdMobAdSource source = new AdMobAdSource();
        new AdQueue().addItem(source);
        source.loadInterstitial(false);
        shadowOf(Looper.getMainLooper()).idle();
        Field field = AdMobAdSource.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(source);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
        });
        ad.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(source.showInterstitial(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(source.isInterstitialReady());
    }
}
