/*
 * Base class for the game's Robolectric tests. Before each test it resets static singletons and
 * flags by reflection, clears recorded calls and billing state, sets ad unit ids, then launches
 * the manifest's launcher activity through its start-up lifecycle. The resets have to come before
 * the launch, because create and resume can read those statics and record calls. Subclasses keep
 * the controller to pause and resume the activity, and call settle when ad start-up has to finish.
 */
package com.belvirex.ibubblechristmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.belvirex.ibubblechristmas.admob.AdMobAdSource;
import com.belvirex.ibubblechristmas.ads.AdManager;
import com.belvirex.ibubblechristmas.ads.BannerAd;
import com.belvirex.ibubblechristmas.billing.BillingManager;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game as Android does, from the manifest's launcher intent, after clearing what the
 * singletons and stand-ins kept from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {
    /**
     * Kept so tests can drive pause and resume on the launched activity.
     */
    protected ActivityController<? extends Activity> controller;
    /**
     * Read after setup, once the launched activity exists.
     */
    protected iBubbleChristmas activity;

    @Before
    public void launchGame() throws Exception {
        // Static fields keep their values from one test to the next in the same class loader, so
        // each one is put back to its initial value.
        clear(AdManager.class, "instance", null);
        clear(BannerAd.class, "instance", null);
        clear(BillingManager.class, "instance", null);
        clear(AdMobAdSource.class, "initialized", false);
        clear(AdMobAdSource.class, "initializing", false);
        clear(AdMobAdSource.class, "initSpeedTier", 0);
        ShadowLDJniHelper.reset();
        MobclickAgent.calls.clear();
        BillingClient.reset();
        ShadowLDJniHelper.setAdUnitIds("banner-unit", "interstitial-unit", "video-unit");
        // Asking the package manager for the launcher intent means the test starts whatever
        // activity the manifest marks as launcher. The next line loads that class by name, and
        // setup() runs create, start, resume and visible.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, launcher).setup();
        activity = iBubbleChristmas.sharedInstance();
    }

    /**
     * Works only on static fields, because the target object passed to set is null. setAccessible
     * reaches private fields, and a renamed field fails with NoSuchFieldException.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until AdMob has started, if it is starting, then for two seconds more. */
    public static void settle() throws InterruptedException {
        // Bounded at 500 passes with a 10 ms sleep each, about 5 s in all, after which it moves on
        // even if AdMob is still starting. The sleep gives background threads time to finish.
        for (int i = 0; i < 500 && AdMobAdSource.isInitializing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Advances the main looper's clock by two seconds and runs every task due in that time,
        // including delayed loads and retries.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
