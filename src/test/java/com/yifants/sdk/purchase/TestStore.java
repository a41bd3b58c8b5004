package com.yifants.sdk.purchase;

import com.android.billingclient.api.SkuDetails;

/**
 * Test-only control of the billing stand-in's store: its catalogue, and the paid mode that only
 * tests switch on.
 */
public final class TestStore {

    private TestStore() {
    }

    public static void reset() {
        GoogleBillingUtil.catalogue.clear();
        GoogleBillingUtil.orders.clear();
        GoogleBillingUtil.owned.clear();
        GoogleBillingUtil.paid = false;
    }

    public static void addProduct(String sku, String price) {
        GoogleBillingUtil.catalogue.put(sku, new SkuDetails(sku, "inapp", price));
    }

    public static void setPaid(boolean paid) {
        GoogleBillingUtil.paid = paid;
    }
}
