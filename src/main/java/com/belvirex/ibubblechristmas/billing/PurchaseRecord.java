/*
 * Wraps a billing Purchase in accessors that accept a null purchase, which BillingManager uses to
 * report completions, match the pending SKU and consume or acknowledge. A null purchase gives null
 * strings, quantity 0, an empty SKU array and no matches.
 */
package com.belvirex.ibubblechristmas.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseRecord {
    protected Purchase purchase = null;

    public PurchaseRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Static, so it can test raw Purchase objects from query results as well as wrapped ones; a
     * null purchase, null SKU or null SKU list gives false.
     */
    public static boolean containsSku(Purchase purchase, String sku) {
        if (purchase == null || sku == null)
            return false;
        List<String> record = purchase.getSkus();
        if (record == null) {
            return false;
        }
        for (String item : record) {
            if (TextUtils.equals(item, sku))
                return true;
        }
        return false;
    }

    public String getOrderId() {
        if (purchase == null)
            return null;
        return purchase.getOrderId();
    }

    public String getFirstSku() {
        if (purchase == null) {
            return null;
        }
        if (purchase.getSkus().size() > 0) {
            return purchase.getSkus().get(0);
        }
        return null;
    }

    public String[] getAllSkus() {
        if (purchase == null) {
            return new String[0];
        }
        String skus[] = new String[purchase.getSkus().size()];
        purchase.getSkus().toArray(skus);
        return skus;
    }

    /**
     * Package-private, so that BillingManager can hand the raw purchase to consume or acknowledge.
     */
    Purchase getPurchase() {
        return this.purchase;
    }

    public String getPurchaseToken() {
        if (purchase == null)
            return null;
        return purchase.getPurchaseToken();
    }

    public int getQuantity() {
        if (purchase == null)
            return 0;
        return purchase.getQuantity();
    }

    public boolean matchesSku(String sku) {
        return containsSku(purchase, sku);
    }

    /**
     * False for a null purchase and for zero or several SKUs; for example, a two-SKU purchase
     * takes the multi-product reporting path.
     */
    public boolean isSingleSku() {
        if (purchase == null)
            return false;
        return purchase.getSkus().size() == 1;
    }
}
