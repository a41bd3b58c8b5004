/*
 * Stand-in for the purchase helper's GoogleBillingUtil over Google Play Billing. There is no
 * store here, so it answers unpaid: setup succeeds, the product query answers from the
 * catalogue (empty unless filled), a purchase does not go through and nothing is owned, so the
 * unconsumed-order query that follows setup answers an empty list. The
 * package-private paid switch is for tests alone; nothing in the program sets it.
 */
package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All listeners are answered at once on the calling thread from static maps shared with
 * VerifyPurchaseUtil, without contacting Google Play.
 */
public class GoogleBillingUtil {

    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();

    /** The store: its catalogue, whether it takes payments, every order and what is owned. */
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static boolean paid = false;
    static final Map<String, Purchase> orders = new LinkedHashMap<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private String[] inAppSKUS = new String[0];
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryUnConsumeOrderListener unConsumeListener;

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSKUS = skus;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] skus) {
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) {
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        setupListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        queryListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        unConsumeListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        purchaseListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        consumeListener = listener;
        return this;
    }

    /** Sets up, then answers the unconsumed-order query with what is owned and not consumed. */
    public GoogleBillingUtil build(Activity activity) {
        // Setup succeeds immediately with no billing connection, and the setup listener must
        // already be set.
        setupListener.onSetupSuccess();
        if (unConsumeListener != null) {
            List<GooglePurchase> unConsumed = new ArrayList<>();
            for (Purchase purchase : owned.values()) {
                unConsumed.add(new GooglePurchase(purchase));
            }
            unConsumeListener.onQueryUnConsumeSuccess(OK, unConsumed);
        }
        return this;
    }

    public void queryInventoryInApp() {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : inAppSKUS) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        queryListener.onQuerySuccess("inapp", details);
    }

    public List<Purchase> queryPurchasesInApp() {
        return new ArrayList<>(owned.values());
    }

    public void purchaseInApp(Activity activity, String sku) {
        // No Google Play purchase screen appears, and the call fails with BILLING_UNAVAILABLE
        // unless paid is true and the SKU is both catalogued and listed in inAppSKUS.
        if (!paid || !catalogue.containsKey(sku) || !Arrays.asList(inAppSKUS).contains(sku)) {
            purchaseListener.onPurchaseFailed(BILLING_UNAVAILABLE);
            return;
        }
        for (Purchase purchase : owned.values()) {
            if (purchase.getSku().equals(sku)) {
                purchaseListener.onPurchaseFailed(ITEM_ALREADY_OWNED);
                return;
            }
        }
        // Order ids count all orders, so the third purchase gets GPA.3, and tokens are random
        // UUIDs.
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), "GPA." + (orders.size() + 1));
        orders.put(purchase.getPurchaseToken(), purchase);
        owned.put(purchase.getPurchaseToken(), purchase);
        purchaseListener.onPurchaseCompleted(OK, purchase);
    }

    /**
     * Consuming only drops the token from owned, and the order stays, so it still verifies.
     */
    public void consumeAsync(String purchaseToken) {
        if (owned.remove(purchaseToken) != null) {
            consumeListener.onConsumeSuccess(purchaseToken);
        } else {
            consumeListener.onConsumeFail(ITEM_NOT_OWNED, purchaseToken);
        }
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> list);

        void onQueryFail(int responseCode, String skuType, List<SkuDetails> list);

        void onQueryError();
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String message);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);

        void onQueryUnConsumeFail(int responseCode, String message);
    }
}
