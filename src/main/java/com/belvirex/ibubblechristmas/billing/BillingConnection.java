/*
 * Wraps the billing client so each operation is held as a Runnable until a connection exists, then
 * run. The constructor's first purchase refresh is what opens that connection. Results come back
 * through listener calls. Purchase lists pass through handOn, which splits them by signature
 * check. Sku lookups either start a billing flow or report details. The shared state is connected,
 * connecting and pendingRequests.
 */
package com.belvirex.ibubblechristmas.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the Play Billing client for BillingManager and connects at once. Work asked for before the
 * connection is up waits for it. No purchase reaches the listener as restored unless its signature
 * verifies against the public key.
 */
public class BillingConnection implements PurchasesUpdatedListener, BillingClientStateListener {
    private final Activity activity;
    private final BillingListener listener;
    private final String base64PublicKey;
    private final BillingClient billingClient;
    /**
     * Work waiting for onBillingSetupFinished, in the order it was asked for.
     */
    private final List<Runnable> pendingRequests = new ArrayList<Runnable>();
    private boolean connected = false;
    /**
     * True between startConnection and its setup answer, so several requests made in that gap
     * start only one connection.
     */
    private boolean connecting = false;

    public BillingConnection(Activity activity, BillingListener listener, String base64PublicKey) {
        this.activity = activity;
        this.listener = listener;
        this.base64PublicKey = base64PublicKey;
        // The client reports purchases made through a billing flow to this object's
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Queries unacknowledged purchases at once, which through runWhenConnected also opens the
        // first connection.
        refreshPurchases();
    }

    /**
     * Runs the request now when connected; otherwise parks it and starts a connection unless one
     * is already starting. After a disconnect, connected is false again, so the next request
     * reconnects.
     */
    private void runWhenConnected(Runnable request) {
        if (connected) {
            request.run();
            return;
        }
        pendingRequests.add(request);
        if (!connecting) {
            connecting = true;
            billingClient.startConnection(this);
        }
    }

    /**
     * The waiting work runs whatever the answer; when the client is not connected, its own calls
     * answer with the error, which each request reports.
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        connecting = false;
        connected = result.getResponseCode() == BillingResponseCode.OK;
        // The list is copied and cleared before running, so anything added during the runs waits
        // for the next connection instead of changing the list being walked.
        List<Runnable> requests = new ArrayList<Runnable>(pendingRequests);
        pendingRequests.clear();
        for (Runnable request : requests) {
            request.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only marks the state; nothing reconnects until runWhenConnected is called again.
        connected = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only an OK answer with a list is verified. An OK answer with a null list, a cancel or
        // any error goes to onPurchaseResult unchecked.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            handOn(purchases);
        } else {
            listener.onPurchaseResult(result.getResponseCode(), purchases);
        }
    }

    /**
     * Verified purchases go on as restored, the others as failed.
     */
    private void handOn(List<Purchase> purchases) {
        List<PurchaseRecord> verified = new ArrayList<PurchaseRecord>();
        List<Purchase> failed = new ArrayList<Purchase>();
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase)) {
                verified.add(new PurchaseRecord(purchase));
            } else {
                failed.add(purchase);
            }
        }
        // Failed purchases are reported before the restored ones, and onPurchasesRestored is
        // called even when the verified list is empty.
        if (!failed.isEmpty()) {
            listener.onPurchaseHistoryFailed(failed);
        }
        listener.onPurchasesRestored(verified);
    }

    /**
     * A key that does not decode verifies nothing.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            // Checks the raw purchase JSON and its signature against the stored key; any exception
            // thrown there counts as invalid.
            return SignatureVerifier.verifyPurchase(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception e) {
            return false;
        }
    }

    private void querySkuDetails(final String itemType, final List<String> skus, final SkuDetailsResponseListener responseListener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build();
                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    /**
     * A sku that the store does not know fails as ITEM_UNAVAILABLE.
     */
    public void purchaseProduct(final ProductEntry entry) {
        querySkuDetails(entry.getItemType(), Collections.singletonList(entry.getSku()), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                int code = result.getResponseCode();
                // An OK answer with no details means the sku is unknown, so it becomes
                // ITEM_UNAVAILABLE before the check below.
                if (code == BillingResponseCode.OK && (details == null || details.isEmpty())) {
                    code = BillingResponseCode.ITEM_UNAVAILABLE;
                }
                if (code != BillingResponseCode.OK) {
                    listener.onPurchaseError(entry.getSku(), code);
                    return;
                }
                // Only one sku was asked for, so the first detail is the product to buy. A launch
                // that starts returns OK, and its outcome arrives later in onPurchasesUpdated.
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
                BillingResult launch = billingClient.launchBillingFlow(activity, params);
                if (launch.getResponseCode() != BillingResponseCode.OK) {
                    // A launch refused at once is reported with no purchase list.
                    listener.onPurchaseResult(launch.getResponseCode(), null);
                }
            }
        });
    }

    /**
     * One query for each item type among the entries.
     */
    public void queryProductDetails(List<ProductEntry> entries) {
        // Groups skus by item type, keeping the order in which types first appear. For example,
        // inapp a, subs b, inapp c give two queries: inapp [a, c], then subs [b].
        Map<String, List<String>> skusByType = new LinkedHashMap<String, List<String>>();
        for (ProductEntry entry : entries) {
            if (!skusByType.containsKey(entry.getItemType())) {
                skusByType.put(entry.getItemType(), new ArrayList<String>());
            }
            skusByType.get(entry.getItemType()).add(entry.getSku());
        }
        for (Map.Entry<String, List<String>> skus : skusByType.entrySet()) {
            querySkuDetails(skus.getKey(), skus.getValue(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        // Each type's query answers separately, so the listener may get one call
                        // per type.
                        listener.onSkuDetailsResponse(result, details);
                    } else {
                        listener.onSkuDetailsFailed();
                    }
                }
            });
        }
    }

    /**
     * Hands on the owned purchases: all of them, or only those not yet acknowledged.
     */
    private void queryPurchases(final boolean all) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Only in-app items are queried, not subscriptions.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() != BillingResponseCode.OK) {
                            // A failed query reports nothing to the listener.
                            return;
                        }
                        // The listener sees the full list before it is filtered or verified.
                        listener.onPurchasesQueried(purchases);
                        List<Purchase> owned = new ArrayList<Purchase>();
                        for (Purchase purchase : purchases) {
                            // With all true, as from restorePurchases, every purchase passes; with
                            // false, only those not yet acknowledged pass.
                            if (all || !purchase.isAcknowledged()) {
                                owned.add(purchase);
                            }
                        }
                        handOn(owned);
                    }
                });
            }
        });
    }

    public void restorePurchases() {
        queryPurchases(true);
    }

    public void refreshPurchases() {
        queryPurchases(false);
    }

    public void consumePurchase(final Purchase purchase) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported back when the consume answers.
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    }
                });
            }
        });
    }

    /**
     * A purchase already acknowledged is left alone.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // As with consuming, the answer is not passed on.
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                    }
                });
            }
        });
    }
}
