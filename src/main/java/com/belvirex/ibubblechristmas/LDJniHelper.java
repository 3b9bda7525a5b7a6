/*
 * Bridges the game's native library and the Android activity. Methods declared native are
 * implemented in that library: some supply configuration such as ad, analytics and billing IDs and
 * a language code, and others receive events such as ad results, purchases, rating choices and
 * banner size. The static Java methods forward requests to the iBubbleChristmas singleton,
 * AdManager, BannerAd, BillingManager or MobclickAgent. Most of them wrap the call in a Runnable
 * passed to the activity's runOnUiThread, while the plain getters and the ad and banner methods
 * call straight through on the calling thread. The class keeps no state of its own and relies on
 * those shared singletons.
 */
package com.belvirex.ibubblechristmas;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvirex.ibubblechristmas.ads.BannerAd;
import com.belvirex.ibubblechristmas.ads.AdManager;
import com.belvirex.ibubblechristmas.billing.BillingManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

public class LDJniHelper {
    /**
     * Language code supplied by the native library; the Java side only compares it against fixed
     * values and never maps it to a Locale.
     */
    public static native int getCurrentLanguage();

    public static native String getLocalizedString(String key, String value);

    /**
     * True only when the native code is exactly 2; any other value, including codes not known
     * here, gives false. LDJniShareKitHelper.isChinese makes the same comparison.
     */
    public static boolean isChinese() {
        return (getCurrentLanguage() == 2);
    }

    public static native void didGetLiMeiPoints(int points);

    /**
     * Video ad event callbacks into native code; each passes an int provider code except the
     * show-failed callback, which carries no provider.
     */
    public static native void videoAdsShowFailed();
    public static native void videoAdsDidCache(int provider);
    public static native void videoAdsDidDismiss(int provider);
    public static native void videoAdsDidShow(int provider);
    public static native void videoAdsCompleted(int provider);

    /**
     * Banner and reward-wall notifications plus configuration getters, all implemented natively,
     * so the IDs and the interstitial priority come from the native library at call time.
     */
    public static native void postWillShowBannerAdNotification();
    public static native void postWillDismissBannerAdNotification();
    public static native void didShowLiMeiPointWall();
    public static native void didShowTapjoyPointWall();
    public static native void didShowTapjoyVideoAd();
    public static native int getInterstitialPriority();
    public static native String getUmengAppID();
    public static native String getDefaultAdmobAppID();
    public static native String getDefaultAdmobBannerID();
    public static native String getDefaultAdmobInterstitialID();
    public static native String getDefaultAdmobVideoID();
    public static native String getTapjoyAppID();
    public static native String getTapjoyAppSecret();
    public static native String getYouMiAppID();
    public static native String getYouMiAppSecret();
    public static native String getWapsAppID();
    public static native String getLiMeiWallUnitID();
    public static native void didGetTapjoyPoints(int points);
    public static native void didGetYouMiWallPoints(int points);
    public static native void didGetWapsWallPoints(int points);

    /**
     * Plain getters read the activity singleton synchronously on the caller's thread, unlike the
     * wrappers below that post a Runnable.
     */
    public static String getAppVersion() {
        return iBubbleChristmas.sharedInstance().getAppVersion();
    }

    public static String getAppName() {
        return iBubbleChristmas.sharedInstance().getAppName();
    }

    /**
     * Fixed channel code 2, returned without asking native code or the activity.
     */
    public static int getCurrentChannel() {
        return 2;
    }

    public static String getAppPackageName() {
        return iBubbleChristmas.sharedInstance().getPackageID();
    }

    /**
     * Returns false whatever the ad state.
     */
    public static boolean videoAdBackPressed() {
        return false;
    }

    /**
     * runOnUiThread runs the Runnable at once when the caller is already on the UI thread and
     * otherwise queues it, so from any other thread this returns before the store is opened and
     * gives the caller no result. Parameters are final because the anonymous Runnable captures
     * them.
     */
    public static void openAppStore(final String url) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().openAppStore(url);
            }
        });
    }

    public static void openGDPRUrl(final String url) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().openGDPRUrl(url);
            }
        });
    }

    public static void openRateUrl() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().openRateUrl();
            }
        });
    }

    public static void openUrl(final String url) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().openUrl(url);
            }
        });
    }

    /**
     * All four strings go to the activity unchanged; any null or empty handling is left to
     * openSupportMail there.
     */
    public static void openSupportMail(final String title, final String text, final String defaultMail, final String filePath) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().openSupportMail(title, text, defaultMail, filePath);
            }
        });
    }

    public static void showAlert(final String title, final String message, final String buttonTitle) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().showAlert(title, message, buttonTitle);
            }
        });
    }

    /**
     * The parameters map differently from their names: the dialog title is always the app name,
     * title becomes the message body, message2 labels the positive button and message1 the
     * negative one.
     */
    public static void showAlertRate(final String title, final String message1, final String message2) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(iBubbleChristmas.sharedInstance()).setTitle(iBubbleChristmas.sharedInstance().getAppName()).setMessage(title).setPositiveButton(message2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only reports "later" to native code and opens
                        // nothing.
                        didPressRateLaterButton();
                    }
                }).setNegativeButton(message1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Native code is told about the rate choice before the rate URL opens.
                        // openRateUrl calls runOnUiThread again, but onClick already runs on the
                        // UI thread, so the URL opens immediately inside this handler.
                        didPressRateButton();
                        openRateUrl();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Native receivers for the two buttons of the rating dialog above.
     */
    public static native void didPressRateButton();
    public static native void didPressRateLaterButton();

    public static String getLDAdKitFolderPath() {
        return iBubbleChristmas.sharedInstance().getLDAdKitFolderPath();
    }

    public static void saveImageToAlbumFailed(final String errorMessage) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().saveImageToAlbumFailed(errorMessage);
            }
        });
    }

    /**
     * For a String argument Java picks this overload, which forwards the path to the activity on
     * the UI thread; the native no-argument overload below is a separate method.
     */
    public static void didSaveImageToAlbum(final String filePath) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().didSaveImageToAlbum(filePath);
            }
        });
    }

    public static native void didSaveImageToAlbum();
    public static String getImageAlbumFolderPath() {
        return iBubbleChristmas.sharedInstance().getImageAlbumFolderPath();
    }

    /**
     * The boolean returned by File.delete is dropped and exceptions are swallowed, so a missing
     * file or a failed delete passes silently and the caller cannot tell.
     */
    public static void deleteFile(String file) {
        try {
            File f = new File(file);
            f.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the device Locale rather than the native language code. For example zh with TW gives
     * true, zh with CN gives false, and en with HK gives false because the language must be zh.
     * Any exception also gives false.
     */
    public static boolean isTraditionalChineseLanguage() {
        try {
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            if (language != null && language.equals("zh") && country != null) {
                return (country.equals("TW") || country.equals("HK") || country.equals("MO"));
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Ad calls go directly to AdManager without posting here; each passes false as its argument,
     * and the show methods return AdManager's boolean unchanged.
     */
    public static void prepareInterstitialAd() {
        AdManager.prepareInterstitialOnUiThread(false);
    }

    public static boolean showInterstitialAd() {
        return AdManager.showInterstitialIfReady(false);
    }

    public static void prepareVideoAds() {
        AdManager.prepareVideoOnUiThread(false);
    }

    public static boolean showVideoAd() {
        return AdManager.showVideoIfReady(false);
    }

    public static void initTapjoy() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The event is reported on the UI thread with the activity as the Context; eventId is passed
     * through without checks.
     */
    public static void umengReportEvent(final String eventId) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(iBubbleChristmas.sharedInstance(), eventId);
            }
        });
    }


    public static void initAds() {
        AdManager.initOnUiThread();
    }

    public static void initLiMei() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void initYouMiWall() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void initWapsAd() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Nothing is displayed here; the Runnable only calls the native didShowLiMeiPointWall, so that
     * callback reaches native code on the UI thread, after this method returns if called from
     * another thread.
     */
    public static void showLiMeiPointWall() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                didShowLiMeiPointWall();
            }
        });
    }

    public static void showTapjoyPointsWall() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showTapjoyVideoAd() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showWapsWall() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showYouMiWall() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The delay is passed through as a double; its unit and any rounding are decided by the
     * activity's scheduleLocalNotification.
     */
    public static void scheduleLocalNotification(final double delay, final String message) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().scheduleLocalNotification(delay, message);
            }
        });
    }

    public static void cancelAllLocalNotifications() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().cancelAllLocalNotifications();
            }
        });
    }

    public static void checkUpdate() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().checkUpdate();
            }
        });
    }

    /**
     * Billing configuration and purchase result callbacks implemented natively; BillingManager and
     * the wrappers below report purchase outcomes and localized prices through them.
     */
    public static native boolean isChartboostEnable();
    public static native String getChartboostAppID();
    public static native String getChartboostAppSecret();
    public static native void didGetChartboostPoints(int points);
    public static native String getGooglePlayIABBase64Key();
    public static native String getGooglePlayIABPaySecretKey();
    public static native boolean isIAPUseSystemUI();
    public static native void didPurchaseProduct(String productID, String receipt);
    public static native void purchaseProductFailed(String productID, String receipt, int errorCode);
    public static native void didUpdateAllLocalizedPrice(String[] productIDs, String[] prices);
    public static native void updateAllLocalizedPriceFailed(String productID);
    public static native boolean isConsumableProduct(String productID);
    public static native void jniPurchaseCompletedQuantity(String originalTransaction, String receipt, int quantity, boolean isConsumable);
    public static native void jniPurchaseCompletedMutiProducts(String[] productIDs, String receipt, int quantity, boolean isConsumable);

    /**
     * The three billing wrappers use the same BillingManager.getInstance() access and run on the
     * UI thread.
     */
    public static void initIAP() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().initBilling();
            }
        });
    }

    public static void purchaseProduct(final String productID) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isConsumableProduct is asked when the Runnable runs, not when purchaseProduct is
                // called, so native code decides per product whether the purchase is treated as
                // consumable.
                BillingManager.getInstance().purchase(productID, isConsumableProduct(productID));
            }
        });
    }

    public static void requestLocalizedPrice(final String[] productIDs) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The array reference is captured rather than copied, so changes the caller makes
                // to it before the Runnable runs are seen by queryProducts.
                BillingManager.getInstance().queryProducts(productIDs);
            }
        });
    }

    /**
     * Any exception from the activity's check is turned into false, so "not installed" and "check
     * failed" look the same to the caller.
     */
    public static boolean isInstalledApp(String appPackageName) {
        boolean result = false;
        try {
            result = iBubbleChristmas.isInstalledApp(appPackageName);
        } catch (Exception e) {

        }
        return result;
    }

    public static void gameExit() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().gameExit();
            }
        });
    }

    /**
     * Same pattern: an exception from AdManager.isVideoReady reports no video available instead of
     * propagating.
     */
    public static boolean isVideoAdAvailable() {
        boolean result = false;
        try {
            result = AdManager.isVideoReady();
        } catch (Exception e) {

        }
        return result;
    }

    public static void showMoreGamesPage() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().openMoreGames();
            }
        });
    }

    public static void showInHouseAd() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().showInHouseAd();
            }
        });
    }

    /**
     * Native receiver for the banner's width and height as floats.
     */
    public static native void setBannerAdHeightInternal(float width, float height);

    /**
     * Banner show and hide delegate to BannerAd's UiThread methods, while isDisplayingBannerAd
     * reads BannerAd state directly on the caller's thread.
     */
    public static void showBannerAd() {
        BannerAd.showBannerOnUiThread();
    }

    public static boolean isDisplayingBannerAd() {
        return BannerAd.isBannerShown();
    }

    public static void dismissBannerAd() {
        BannerAd.hideBannerOnUiThread();
    }

    /**
     * The waiting screen is shown and dismissed through separate posted Runnables; from a non-UI
     * thread they run in the order they were posted.
     */
    public static void showWaitingScreen(final String text) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().showWaitingScreen(text);
            }
        });
    }

    public static void dismissWaitingScreen() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().dismissWaitingScreen();
            }
        });
    }

    public static void sendConsentResult() {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBubbleChristmas.sharedInstance().sendConsentResult();
            }
        });
    }
}
