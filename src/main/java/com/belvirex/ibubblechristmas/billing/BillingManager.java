/*
 * Connects the game's native layer to a BillingConnection. The game calls purchase, queryProducts,
 * refresh and initBilling, and results come back through a BillingListener built in the
 * constructor. Each result is passed to LDJniHelper on the GL thread, while progress and alert
 * dialogs are built on the UI thread. Product types are cached per SKU in productMap, and
 * pendingSku names the one purchase that owns the progress dialog; callbacks that report a result
 * for that SKU reset it to null, so later callbacks for it are ignored. purchase, queryProducts
 * and onPurchasesRestored create the connection lazily through initBilling; refresh does nothing
 * until it exists.
 */
package com.belvirex.ibubblechristmas.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belvirex.ibubblechristmas.LDJniHelper;
import com.belvirex.ibubblechristmas.iBubbleChristmas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BillingManager {
    /**
     * Failure codes passed to the game and used to pick the alert text.
     */
    private static final class ProductResult {
        /**
         * These codes are what purchaseProductFailed receives as its error argument, and
         * getFailureMessage turns them into text keys; UNKNOWN_ERROR and USER_CANCELED both get
         * the generic key.
         */
        static final int UNKNOWN_ERROR = 0;
        static final int USER_CANCELED = 1;
        static final int IAP_DISABLED = 2;
        static final int INVALID_PRODUCT = 3;
        static final int NETWORK_ERROR = 4;
        static final int PURCHASE_QUERY_FAILED = 7;
        static final int ITEM_ALREADY_OWNED = 9;
    }

    /**
     * Guards only the creation of the shared instance in getInstance.
     */
    private final static Object instanceLock = new Object();
    /**
     * The constructor is public, so an instance made directly has its own pendingSku, cache and
     * dialogs, separate from this one.
     */
    private static BillingManager instance = null;
    /**
     * Created once in the constructor and handed to the BillingConnection when initBilling creates
     * it.
     */
    private BillingListener listener = null;
    /**
     * Null until initBilling runs; initBilling checks for null first, so it is created at most
     * once.
     */
    private BillingConnection connection = null;
    /**
     * Keyed by SKU. Entries are added only through cacheEntry, which never replaces an existing
     * one, so type changes are made with setType on the cached object.
     */
    private Map<String, ProductEntry> productMap = new HashMap<String, ProductEntry>();
    /**
     * Product ID currently being purchased.
     */
    private String pendingSku = null;
    /**
     * Set when showProgressInternal can load ProgressDialog; dismissDialogs closes it and clears
     * the field.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the fallback progress dialog built when ProgressDialog cannot be loaded; the result
     * alerts from showAlert are not stored here.
     */
    private AlertDialog alertDialog = null;

    /**
     * Returns the cached type when it is known; otherwise it asks the native side through
     * LDJniHelper.isConsumableProduct and stores the answer, as a new cached entry or through
     * setType, so the next call for the same SKU skips the native lookup. A null SKU counts as
     * non-consumable, and a cached SUBSCRIPTION entry returns false.
     */
    private boolean isConsumable(String sku) {
        if (sku == null)
            return false;
        ProductEntry entry = findEntry(sku);
        if (entry != null) {
            try {
                // An entry created by queryProducts has type UNKNOWN, so it falls through to the
                // native lookup instead of returning false.
                if (entry.getType() != ProductEntry.PRODUCT_TYPE_UNKNOWN) {
                    return entry.getType() == ProductEntry.PRODUCT_TYPE_CONSUMABLE;
                }
            } catch (Exception e) {
            }
        }

        boolean isConsume = LDJniHelper.isConsumableProduct(sku);
        int type = isConsume ? ProductEntry.PRODUCT_TYPE_CONSUMABLE : ProductEntry.PRODUCT_TYPE_NON_CONSUMABLE;

        if (entry == null) {
            entry = new ProductEntry(type, sku);
            cacheEntry(entry);
        } else {
            entry.setType(type);
        }
        return isConsume;
    }

    /**
     * Looks the key up in the in-app purchase string table through the native helper; all dialog
     * titles, messages and button labels come from here.
     */
    private String getText(String key) {
        String localized = LDJniHelper.getLocalizedString(key, "Text/InAppPurchase.plist");
        return localized;
    }

    /**
     * Posts the failure to the GL thread, so the native callback runs there whichever thread
     * reports the failure; the second argument passed is an empty string.
     */
    private void notifyPurchaseFailed(final String sku, final int errorCode) {

        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LDJniHelper.purchaseProductFailed(sku, "", errorCode);
            }
        });
    }

    /**
     * Reports a completed purchase to the native side on the GL thread, using the single-SKU or
     * the multi-SKU callback depending on how many SKUs the purchase holds.
     */
    private void notifyPurchaseCompleted(final PurchaseRecord record) {
        final BillingManager billingManager = this;
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String order = record.getOrderId();
                // Uses the purchase token when the order ID is empty or reads "null" in any case;
                // for example, "NULL" lowercases to "null" and is replaced. If the token is also
                // null, an empty string is sent.
                if (TextUtils.isEmpty(order) || TextUtils.equals(order.toLowerCase(), "null")) {
                    order = record.getPurchaseToken();
                }
                if (order == null) {
                    order = "";
                }
                String sku = record.getFirstSku();
                // The same flag decides whether the success alert is shown and is passed to the
                // native side, so the two always agree.
                boolean dialogShown = isStateIdle();
                if (dialogShown) {
                    billingManager.showSuccessDialog(true);
                }
                // A purchase with zero SKUs is not single, so it takes the multi-product call with
                // an empty array; getFirstSku gives null in that case.
                if (record.isSingleSku()) {
                    LDJniHelper.jniPurchaseCompletedQuantity(sku, order, record.getQuantity(), dialogShown);
                } else {
                    LDJniHelper.jniPurchaseCompletedMutiProducts(record.getAllSkus(), order, record.getQuantity(), dialogShown);
                }
            }
        });
    }

    private void notifyPricesFailed() {
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LDJniHelper.updateAllLocalizedPriceFailed("");
            }
        });
    }

    /**
     * skus and prices are parallel arrays: index i in each comes from the same SkuDetails.
     */
    private void notifyPricesUpdated(final String[] skus, final String[] prices) {
        iBubbleChristmas.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LDJniHelper.didUpdateAllLocalizedPrice(skus, prices);
            }
        });
    }

    /**
     * Creates the shared instance lazily under instanceLock, so concurrent first calls still
     * produce a single object.
     */
    public static BillingManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new BillingManager();
            }
        }
        return instance;
    }

    /**
     * Builds the listener the BillingConnection calls back into; each callback works on this
     * instance's pendingSku and dialogs.
     */
    public BillingManager() {
        listener = new BillingListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult response, List<SkuDetails> details) {
                try {
                    // An OK response with no details counts as a failure, so the game gets
                    // updateAllLocalizedPriceFailed instead of an empty price list.
                    if (response.getResponseCode() == BillingResponseCode.OK
                            && details != null && details.size() > 0) {
                        List<String> skuList = new ArrayList<String>();
                        List<String> priceList = new ArrayList<String>();
                        for (SkuDetails detail : details) {
                            String sku = detail.getSku();
                            String price = detail.getPrice();
                            // Details with a null SKU or price are skipped, so the arrays can be
                            // shorter than the details list; for example, three details with one
                            // null price give two-element arrays.
                            if (sku != null && price != null) {
                                skuList.add(sku);
                                priceList.add(price);
                                ProductEntry entry = findEntry(sku);
                                if (entry != null) {
                                    entry.applyDetails(detail);
                                }
                            }
                        }
                        String[] skus = new String[skuList.size()];
                        String[] prices = new String[priceList.size()];
                        skuList.toArray(skus);
                        priceList.toArray(prices);
                        notifyPricesUpdated(skus, prices);
                    } else {
                        notifyPricesFailed();
                    }
                } catch (Exception e) {
                    // Any exception while building the arrays is also reported as a price failure.
                    notifyPricesFailed();
                }
            }

            @Override
            public void onPurchasesRestored(List<PurchaseRecord> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                if (connection == null) {
                    // The connection is created first, so conn below refers to a live connection
                    // object.
                    initBilling();
                }
                BillingConnection conn = connection;
                for (PurchaseRecord record : list) {
                    if (record.matchesSku(pendingSku)) {
                        hideDialogs(true);
                        pendingSku = null;
                    }
                    notifyPurchaseCompleted(record);
                    String sku = record.getFirstSku();
                    // Only the first SKU decides between consume and acknowledge; for a multi-SKU
                    // purchase the other SKUs do not affect the choice.
                    if (isConsumable(sku)) {
                        conn.consumePurchase(record.getPurchase());
                    } else {
                        conn.acknowledgePurchase(record.getPurchase());
                    }
                }
            }

            @Override
            public void onPurchasesQueried(List<Purchase> list) {
                if (pendingSku == null || list == null || list.isEmpty()) {
                    return;
                }
                try {
                    for (Purchase purchase : list) {
                        if (!PurchaseRecord.containsSku(purchase, pendingSku)) continue;
                        dismissDialogs();
                        return;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPurchaseHistoryFailed(List<Purchase> list) {
                if (pendingSku == null) {
                    return;
                }
                for (Purchase purchase : list) {
                    if (!PurchaseRecord.containsSku(purchase, pendingSku)) continue;
                    showFailureDialog(ProductResult.PURCHASE_QUERY_FAILED, true);
                    notifyPurchaseFailed(pendingSku, ProductResult.PURCHASE_QUERY_FAILED);
                    pendingSku = null;
                    return;
                }
            }

            @Override
            public void onSkuDetailsFailed() {
                notifyPricesFailed();
            }

            @Override
            public void onPurchaseResult(int responseCode, List<Purchase> list) {
                if (responseCode != BillingResponseCode.USER_CANCELED && responseCode != BillingResponseCode.ITEM_UNAVAILABLE) {
                    if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                        if (pendingSku != null) {
                            showFailureDialog(mapResponseCode(responseCode), true);
                            notifyPurchaseFailed(pendingSku, ProductResult.ITEM_ALREADY_OWNED);
                            pendingSku = null;
                            if (connection != null) {
                                // Restore is requested only when a connection already exists; it
                                // is not created here.
                                connection.restorePurchases();
                            }
                        }
                        return;
                    }
                    // With no purchase pending, other codes are neither shown nor reported.
                    if (pendingSku == null) {
                        return;
                    }
                    showFailureDialog(mapResponseCode(responseCode), true);
                } else {
                    if (pendingSku == null) {
                        return;
                    }
                    hideDialogs(true);
                }
                notifyPurchaseFailed(pendingSku, mapResponseCode(responseCode));
                pendingSku = null;
            }

            @Override
            public void onPurchaseError(String sku, int errorCode) {
                if (pendingSku != null && TextUtils.equals(pendingSku, sku)) {
                    pendingSku = null;
                    int result = mapResponseCode(errorCode);
                    showFailureDialog(result, true);
                    notifyPurchaseFailed(sku, result);
                }
            }
        };
    }

    private static final int StateInitializing = 0;
    private static final int StateIdle = 1;
    private int connectionState = StateInitializing;

    /**
     * Counts both StateInitializing and StateIdle as idle.
     */
    private boolean isStateIdle() {
        return connectionState == StateInitializing || connectionState == StateIdle;
    }

    /**
     * Called with fromBackground true, it reposts itself to the UI thread with false. On the UI
     * thread it closes any progress dialog first, so the alert takes its place.
     */
    private void showFailureDialog(final int failure, boolean fromBackground) {
        if (fromBackground) {
            final BillingManager that = this;
            iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    that.showFailureDialog(failure, false);
                }
            });
        } else {
            this.dismissDialogs();
            // The message depends on the failure code through getFailureMessage; the title is the
            // same for every code.
            showAlert(getFailureTitle(failure), getFailureMessage(failure), getText("OK"));
        }
    }

    /**
     * Uses the same UI-thread reposting as showFailureDialog, and also replaces the progress
     * dialog with the alert.
     */
    private void showSuccessDialog(boolean fromBackground) {
        if (fromBackground) {
            final BillingManager that = this;
            iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    that.showSuccessDialog(false);
                }
            });
        } else {
            this.dismissDialogs();
            showAlert(getSuccessTitle(), getSuccessMessage(), getText("OK"));
        }
    }

    /**
     * The alert is not kept in alertDialog, so dismissDialogs cannot close it; the user closes it
     * with the button, which has no listener and only dismisses.
     */
    private void showAlert(String title, String message, String button) {
        new AlertDialog.Builder(Cocos2dxActivity.getContext()).
                setTitle(title).
                setMessage(message).
                setPositiveButton(button, null).
                create().show();
    }

    /**
     * Shows an indeterminate dialog the user cannot cancel. It uses ProgressDialog when that class
     * loads, otherwise an AlertDialog holding a ProgressBar and a TextView. If a dialog of that
     * kind is already stored it returns, so repeated calls keep the first message.
     */
    private void showProgressInternal(final String message) {
        boolean supportProgressBar = false;
        try {
            // Checks at run time whether ProgressDialog can be loaded on this platform.
            Class.forName("android.app.ProgressDialog");
            supportProgressBar = true;
        } catch (Exception e) {
        }

        try {
            if (supportProgressBar) {
                if (progressDialog != null)
                    return;
                progressDialog = new ProgressDialog(Cocos2dxActivity.getContext());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } else {
                if (alertDialog != null) {
                    return;
                }
                LinearLayout linearLayout = new LinearLayout(Cocos2dxActivity.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Padding is in pixels; the progress bar's right padding of 55 separates it from
                // the text.
                linearLayout.setPadding(55, 55, 55, 55);
                linearLayout.setGravity(Gravity.START);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(param);
                ProgressBar progressBar = new ProgressBar(Cocos2dxActivity.getContext());
                progressBar.setIndeterminate(true);
                progressBar.setPadding(0, 0, 55, 0);
                progressBar.setLayoutParams(param);
                LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParam.gravity = Gravity.CENTER;
                TextView tv = new TextView(Cocos2dxActivity.getContext());
                tv.setText(message);
                tv.setLayoutParams(textParam);
                linearLayout.addView(progressBar);
                linearLayout.addView(tv);
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                builder.setCancelable(false);
                builder.setView(linearLayout);
                AlertDialog dlg = builder.create();
                alertDialog = dlg;
                dlg.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs showProgressInternal on the UI thread, posting it there when fromBackground is true.
     */
    private void showProgress(final String message, boolean fromBackground) {
        if (fromBackground) {
            final BillingManager that = this;
            iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    that.showProgressInternal(message);
                }
            });
        } else {
            this.showProgressInternal(message);
        }
    }

    private void showPurchasingProgress(boolean fromBackground) {
        showProgress(getText("Purchasing"), fromBackground);
    }

    /**
     * Keeps the first entry stored for a SKU and drops any later one with the same SKU; a null
     * entry is ignored.
     */
    private void cacheEntry(ProductEntry entry) {
        if (entry == null) return;
        if (productMap.containsKey(entry.getSku())) {
            return;
        }
        productMap.put(entry.getSku(), entry);
    }

    /**
     * Each dialog is dismissed in its own try, so a failure on one still lets the other close; a
     * field is cleared only after its dismiss succeeds.
     */
    private void dismissDialogs() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }

        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts dismissDialogs to the UI thread when called from the background and the activity
     * exists; otherwise it dismisses on the current thread.
     */
    private void hideDialogs(boolean fromBackground) {
        Activity main = iBubbleChristmas.sharedInstance();
        if (main != null && fromBackground) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialogs();
                }
            });
        } else {
            dismissDialogs();
        }
    }

    /**
     * Turns a BillingResponseCode into a ProductResult; codes not listed, such as ERROR or
     * DEVELOPER_ERROR, become UNKNOWN_ERROR. For example, ITEM_NOT_OWNED gives
     * PURCHASE_QUERY_FAILED (7).
     */
    private int mapResponseCode(int responseCode) {
        if (responseCode == BillingResponseCode.USER_CANCELED) {
            return ProductResult.USER_CANCELED;
        }
        if (responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED ||
                responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
            return ProductResult.IAP_DISABLED;
        }
        if (responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
            return ProductResult.NETWORK_ERROR;
        }
        if (responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
            return ProductResult.INVALID_PRODUCT;
        }
        if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            return ProductResult.ITEM_ALREADY_OWNED;
        }
        if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
            return ProductResult.PURCHASE_QUERY_FAILED;
        }
        return ProductResult.UNKNOWN_ERROR;
    }

    /**
     * Returns null for a SKU that is not cached; HashMap also accepts a null key.
     */
    private ProductEntry findEntry(String sku) {
        if (productMap.containsKey(sku)) {
            return productMap.get(sku);
        } else {
            return null;
        }
    }

    private String getFailureMessage(int failure) {
        String key = null;
        if (failure == ProductResult.ITEM_ALREADY_OWNED) {
            key = "AlreadyHaveItem";
        } else if (failure == ProductResult.PURCHASE_QUERY_FAILED) {
            key = "VerifyPurchaseFailed";
        } else if (failure == ProductResult.INVALID_PRODUCT) {
            key = "InvalidProduct";
        } else if (failure == ProductResult.NETWORK_ERROR) {
            key = "ConnectFailedMessage";
        } else if (failure == ProductResult.IAP_DISABLED) {
            key = "IAPDisable";
        } else {
            // UNKNOWN_ERROR, USER_CANCELED and any unmapped value get the generic text.
            key = "PleaseTryLater";
        }
        return this.getText(key);
    }

    private String getFailureTitle(int failure) {
        return this.getText("PurchaseFailed");
    }

    private String getSuccessMessage() {
        return this.getText("PurchasedSuccess");
    }

    private String getSuccessTitle() {
        return this.getText("PurchasedSuccess");
    }

    /**
     * Does nothing before initBilling has created the connection.
     */
    public void refresh() {
        if (this.connection != null) {
            this.connection.refreshPurchases();
        }
    }

    /**
     * Records the SKU as pending, stores the caller's consumable flag on the cached entry, shows
     * the purchasing dialog and starts the flow; the outcome arrives later through the listener. A
     * null or empty SKU, or any exception, reports UNKNOWN_ERROR at once and clears pendingSku.
     * Dialogs are shown directly, so this runs on the UI thread.
     */
    public void purchase(String sku, boolean isConsumable) {
        if (connection == null) {
            initBilling();
        }
        try {
            // Set before the flow starts, so callbacks that arrive during it can match the SKU; a
            // new call replaces any earlier pending SKU.
            pendingSku = sku;

            ProductEntry entry = null;
            if (!TextUtils.isEmpty(sku)) {
                int type = isConsumable ? ProductEntry.PRODUCT_TYPE_CONSUMABLE : ProductEntry.PRODUCT_TYPE_NON_CONSUMABLE;
                entry = findEntry(sku);
                if (entry == null) {
                    entry = new ProductEntry(type, sku);
                    cacheEntry(entry);
                } else {
                    // The caller's flag overrides any earlier type. For example, an UNKNOWN entry
                    // from queryProducts becomes CONSUMABLE here, and isConsumable later reads
                    // that without asking the native side.
                    entry.setType(type);
                }
            }

            if (entry != null) {
                showPurchasingProgress(false);
                connection.purchaseProduct(entry);
            } else {
                showFailureDialog(ProductResult.UNKNOWN_ERROR, false);
                notifyPurchaseFailed(sku, ProductResult.UNKNOWN_ERROR);
                pendingSku = null;
            }
        } catch (Exception e) {
            showFailureDialog(ProductResult.UNKNOWN_ERROR, false);
            notifyPurchaseFailed(sku, ProductResult.UNKNOWN_ERROR);
            pendingSku = null;
        }
    }

    /**
     * Gives every SKU a cached entry, adding new ones as UNKNOWN and leaving existing types as
     * they are, then asks the connection for details; prices come back through
     * onSkuDetailsResponse. A null or empty array reports a price failure at once, and a repeated
     * SKU puts the same entry in the list twice.
     */
    public void queryProducts(String[] skus) {
        if (connection == null) {
            initBilling();
        }
        if (skus == null || skus.length == 0) {
            notifyPricesFailed();
            return;
        }
        try {
            List<ProductEntry> productEntries = new ArrayList<ProductEntry>();
            for (int i = 0; i < skus.length; i++) {
                String sku = skus[i];
                ProductEntry entry = findEntry(sku);
                if (entry == null) {
                    entry = new ProductEntry(ProductEntry.PRODUCT_TYPE_UNKNOWN, sku);
                    cacheEntry(entry);
                }
                productEntries.add(entry);
            }
            connection.queryProductDetails(productEntries);
        } catch (Exception e) {
            notifyPricesFailed();
        }
    }

    /**
     * Creates the connection once, from the activity, the listener and the public key supplied by
     * the native side; later calls leave it unchanged.
     */
    public void initBilling() {
        if (connection == null) {
            connection = new BillingConnection(iBubbleChristmas.sharedInstance(),
                    listener,
                    LDJniHelper.getGooglePlayIABBase64Key());
        }
    }
}
