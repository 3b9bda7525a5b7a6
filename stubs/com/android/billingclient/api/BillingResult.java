package com.android.billingclient.api;

/** Stand-in for the Play Billing Library (version 4), a billing service that no registry here serves. */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
