/*
 * Wraps one BillingClient for a listener: the constructor registers itself as the client's
 * purchase listener, asks for subscription details and then for the purchases held. Details reach
 * the listener through onSkuDetailsLoaded, purchases through onPurchasesUpdated, and in both cases
 * only when the response code is OK. launchPurchaseFlow starts a flow on the same client, and
 * destroy ends its connection.
 */
package app.photo.billing;

import android.app.Activity;
import android.content.Context;

import app.photo.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Asks the store for the subscriptions on offer and then for the purchases held, and hands both
 * to its listener. A purchase flow's result reaches the listener as new purchases.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public interface Listener {
        void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Listener listener;
    private final BillingClient billingClient;

    public BillingHelper(Context context, Listener listener) {
        this.listener = listener;
        // This object is passed as the client's purchase listener, so flow results arrive in
        // onPurchasesUpdated below.
        billingClient = new BillingClient(context, this);
        billingClient.querySkuDetailsAsync((responseCode, skuDetailsList) -> {
            // A failed details query calls nothing, so the listener may never receive
            // onSkuDetailsLoaded.
            if (responseCode == BillingClient.OK) {
                listener.onSkuDetailsLoaded(skuDetailsList);
            }
        });
        billingClient.queryPurchases();
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, skuDetails);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Logger.log("BillingHelper", "onPurchasesUpdated() responseCode:" + responseCode);
        // A failed or cancelled flow leaves the purchases known so far unchanged.
        if (responseCode == BillingClient.OK) {
            listener.onPurchasesUpdated(purchases);
        }
    }

    /**
     * Ends the connection of the client made in the constructor; the helper holds no other client
     * to restart it.
     */
    public void destroy() {
        billingClient.endConnection();
    }
}
