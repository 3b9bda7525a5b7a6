package com.android.billingclient.api;

/** Stand-in for the Play Billing Library (version 4), a billing service that no registry here serves. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
