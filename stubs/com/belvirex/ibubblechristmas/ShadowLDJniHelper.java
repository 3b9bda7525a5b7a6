/*
 * Replaces LDJniHelper's native methods under Robolectric with static state that tests set. Each
 * getter returns what its setter last stored: language 0 and null ids and keys until set, the key
 * itself for a text that was never set, and consumable only for skus passed to setConsumable. Each
 * void native call only appends a "name(arguments)" line to calls, with array arguments expanded,
 * and prints it. Because all state is static, reset is marked as Robolectric's resetter so the
 * state is cleared between tests.
 */
package com.belvirex.ibubblechristmas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's native library (the Cocos2d-x C++ side), which this repository does not
 * hold: a Robolectric shadow of LDJniHelper's natives that the Java code calls. Its answers are the
 * values that its caller sets; each call into the native side is recorded and printed as one line.
 */
@Implements(LDJniHelper.class)
public class ShadowLDJniHelper {
    /** Every call that reached the native side, in order, as "name(arguments)". */
    public static final List<String> calls = new ArrayList<String>();
    private static final Map<String, String> texts = new HashMap<String, String>();
    private static final Set<String> consumables = new HashSet<String>();
    private static int language = 0;
    private static String bannerId = null;
    private static String interstitialId = null;
    private static String videoId = null;
    private static String umengAppKey = null;
    private static String billingKey = null;

    public static void setLanguage(int code) {
        language = code;
    }

    public static void setText(String key, String text) {
        texts.put(key, text);
    }

    public static void setAdUnitIds(String banner, String interstitial, String video) {
        bannerId = banner;
        interstitialId = interstitial;
        videoId = video;
    }

    public static void setUmengAppKey(String key) {
        umengAppKey = key;
    }

    public static void setBillingKey(String key) {
        billingKey = key;
    }

    public static void setConsumable(String sku) {
        consumables.add(sku);
    }

    @Resetter
    public static void reset() {
        calls.clear();
        texts.clear();
        consumables.clear();
        language = 0;
        bannerId = interstitialId = videoId = umengAppKey = billingKey = null;
    }

    private static void record(String name, Object... args) {
        String line = name + "(";
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            line += (i > 0 ? ", " : "") + (arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
        }
        line += ")";
        calls.add(line);
        System.out.println("native: " + line);
    }

    @Implementation
    protected static int getCurrentLanguage() {
        return language;
    }

    @Implementation
    protected static String getLocalizedString(String key, String value) {
        return texts.containsKey(key) ? texts.get(key) : key;
    }

    @Implementation
    protected static String getDefaultAdmobBannerID() {
        return bannerId;
    }

    @Implementation
    protected static String getDefaultAdmobInterstitialID() {
        return interstitialId;
    }

    @Implementation
    protected static String getDefaultAdmobVideoID() {
        return videoId;
    }

    @Implementation
    protected static String getUmengAppID() {
        return umengAppKey;
    }

    @Implementation
    protected static String getGooglePlayIABBase64Key() {
        return billingKey;
    }

    @Implementation
    protected static boolean isConsumableProduct(String productID) {
        return consumables.contains(productID);
    }

    @Implementation
    protected static void videoAdsShowFailed() {
        record("videoAdsShowFailed");
    }

    @Implementation
    protected static void videoAdsDidCache(int provider) {
        record("videoAdsDidCache", provider);
    }

    @Implementation
    protected static void videoAdsDidDismiss(int provider) {
        record("videoAdsDidDismiss", provider);
    }

    @Implementation
    protected static void videoAdsDidShow(int provider) {
        record("videoAdsDidShow", provider);
    }

    @Implementation
    protected static void videoAdsCompleted(int provider) {
        record("videoAdsCompleted", provider);
    }

    @Implementation
    protected static void postWillShowBannerAdNotification() {
        record("postWillShowBannerAdNotification");
    }

    @Implementation
    protected static void postWillDismissBannerAdNotification() {
        record("postWillDismissBannerAdNotification");
    }

    @Implementation
    protected static void setBannerAdHeightInternal(float width, float height) {
        record("setBannerAdHeightInternal", width, height);
    }

    @Implementation
    protected static void didShowLiMeiPointWall() {
        record("didShowLiMeiPointWall");
    }

    @Implementation
    protected static void didPressRateButton() {
        record("didPressRateButton");
    }

    @Implementation
    protected static void didPressRateLaterButton() {
        record("didPressRateLaterButton");
    }

    @Implementation
    protected static void didSaveImageToAlbum() {
        record("didSaveImageToAlbum");
    }

    @Implementation
    protected static void purchaseProductFailed(String productID, String receipt, int errorCode) {
        record("purchaseProductFailed", productID, receipt, errorCode);
    }

    @Implementation
    protected static void didUpdateAllLocalizedPrice(String[] productIDs, String[] prices) {
        record("didUpdateAllLocalizedPrice", productIDs, prices);
    }

    @Implementation
    protected static void updateAllLocalizedPriceFailed(String productID) {
        record("updateAllLocalizedPriceFailed", productID);
    }

    @Implementation
    protected static void jniPurchaseCompletedQuantity(String originalTransaction, String receipt, int quantity, boolean isConsumable) {
        record("jniPurchaseCompletedQuantity", originalTransaction, receipt, quantity, isConsumable);
    }

    @Implementation
    protected static void jniPurchaseCompletedMutiProducts(String[] productIDs, String receipt, int quantity, boolean isConsumable) {
        record("jniPurchaseCompletedMutiProducts", productIDs, receipt, quantity, isConsumable);
    }
}
