/*
 * Stand-in for the purchase helper's VerifyPurchaseUtil: a purchase verifies when the store
 * (GoogleBillingUtil's) holds its order.
 */
package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Each purchase is checked at once against GoogleBillingUtil's orders without any server, and
 * setMaxVerifyTime and build do nothing.
 */
public class VerifyPurchaseUtil {

    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();

    private OnVerifyPurchaseListener listener;

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int times) {
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (GoogleBillingUtil.orders.containsKey(purchase.getPurchaseToken())) {
                listener.onVerifyFinish(new GooglePurchase(purchase));
            } else {
                listener.onVerifyError(GoogleBillingUtil.ITEM_NOT_OWNED, new GooglePurchase(purchase));
            }
        }
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int responseCode, GooglePurchase purchase);
    }
}
