package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing Library (version 4), a billing service that no registry here
 * serves. It answers unpaid, each answer posted to the main thread: the connection comes up;
 * details exist only for products that a test put in the store (putProduct); a billing flow ends
 * USER_CANCELED, or ITEM_ALREADY_OWNED for an owned sku, unless a test queued a purchase for it
 * (queuePurchase), which the flow then delivers and the store owns; the owned in-app purchases are
 * those that a test put there (ownPurchase) or a queued purchase made. Consume and acknowledge
 * change what the store holds.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static final Map<String, Purchase> queued = new HashMap<String, Purchase>();

    /** For tests: the store knows this product. */
    public static void putProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** For tests: the player owns this purchase. */
    public static void ownPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** For tests: the next billing flow for the purchase's first sku ends with this purchase. */
    public static void queuePurchase(Purchase purchase) {
        queued.put(purchase.getSkus().get(0), purchase);
    }

    /** For tests: what the store holds. */
    public static List<Purchase> getOwnedPurchases() {
        return owned;
    }

    public static void reset() {
        products.clear();
        owned.clear();
        queued.clear();
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            SkuDetails detail = products.get(sku);
            if (detail != null && detail.getType().equals(params.type)) {
                details.add(detail);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    private static Purchase findOwned(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = queued.remove(sku);
                if (purchase != null) {
                    owned.add(purchase);
                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(purchase);
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                } else {
                    int code = findOwned(sku, null) != null ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
                    listener.onPurchasesUpdated(new BillingResult(code), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(owned);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final Purchase purchase = findOwned(null, params.purchaseToken);
        owned.remove(purchase);
        post(new Runnable() {
            @Override
            public void run() {
                int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
                responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = findOwned(null, params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }
}
