package com.belvirex.ibubblechristmas.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What BillingConnection reports to BillingManager.
 */
public interface BillingListener {
    void onSkuDetailsResponse(BillingResult response, List<SkuDetails> details);

    void onSkuDetailsFailed();

    /** Owned purchases whose signature verified. */
    void onPurchasesRestored(List<PurchaseRecord> list);

    /** Everything that a purchase query found, before any check. */
    void onPurchasesQueried(List<Purchase> list);

    /** Purchases whose signature did not verify. */
    void onPurchaseHistoryFailed(List<Purchase> list);

    /** A billing flow that ended other than OK. */
    void onPurchaseResult(int responseCode, List<Purchase> list);

    /** A purchase that could not start. */
    void onPurchaseError(String sku, int errorCode);
}
