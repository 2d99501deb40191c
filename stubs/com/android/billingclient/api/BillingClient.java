/*
 * Stand-in for Play Billing's client (not served by any registry here): the store answers unpaid.
 * It offers no products and holds no purchases, and a purchase flow reports billing unavailable.
 * Answers come on the main looper; endConnection() drops those not yet given.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    /**
     * Calls work at once with no startConnection first, unlike the real client.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes no SkuDetailsParams, while the real call names the products to fetch.
     */
    public void querySkuDetailsAsync(SkuDetailsResponseListener responseListener) {
        handler.post(() -> responseListener.onSkuDetailsResponse(OK, new ArrayList<>()));
    }

    /** The purchases held are given to the client's PurchasesUpdatedListener. */
    public void queryPurchases() {
        handler.post(() -> listener.onPurchasesUpdated(OK, new ArrayList<>()));
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        handler.post(() -> listener.onPurchasesUpdated(BILLING_UNAVAILABLE, null));
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }
}
