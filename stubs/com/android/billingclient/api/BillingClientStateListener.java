package com.android.billingclient.api;

/** Stand-in for the Play Billing Library (version 4), a billing service that no registry here serves. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
