/*
 * Holds a product SKU and its type code, which BillingManager sets from queries, purchases or
 * native lookups, and maps that type to the billing item-type string.
 */
package com.belvirex.ibubblechristmas.billing;

import com.android.billingclient.api.SkuDetails;

public class ProductEntry {
    protected int type = ProductEntry.PRODUCT_TYPE_UNKNOWN;
    protected String sku = null;

    /**
     * Consumable product
     */
    public static final int PRODUCT_TYPE_CONSUMABLE = 1;
    /**
     * NonConsumable product
     */
    public static final int PRODUCT_TYPE_NON_CONSUMABLE = 2;
    public static final int PRODUCT_TYPE_SUBSCRIPTION = 3;
    /**
     * Unknown product
     */
    public static final int PRODUCT_TYPE_UNKNOWN = 0;

    public ProductEntry(int type, String sku) {
        this.type = type;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Only SUBSCRIPTION maps to "subs"; consumable, non-consumable and unknown all map to "inapp".
     */
    public String getItemType() {
        String itemType = "inapp";
        if (type == PRODUCT_TYPE_SUBSCRIPTION) {
            itemType = "subs";
        }
        return itemType;
    }

    public int getType() {
        return type;
    }

    /**
     * Called by BillingManager when a purchase or native lookup settles the type of an entry
     * already cached.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void applyDetails(SkuDetails detail) {
        if (detail == null) {
            return;
        }
        if (type != PRODUCT_TYPE_SUBSCRIPTION) {
            detail.getPrice();
        }
    }
}
