// Stand-in for Google Play Billing's BillingClient: a store that answers "unpaid"; only BillingClient.testPurchase (for tests) reports a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** The store's catalogue: the app's four subscriptions. */
    private static final String[][] PRICES = {
            {"3day_free_1year", "$79.99", "79990000"},
            {"nofreetrial_1year", "$79.99", "79990000"},
            {"nofreetrial_1month", "$19.99", "19990000"},
            {"3day_free_1month", "$19.99", "19990000"},
    };

    /** The client built last: the one testPurchase reports to. */
    private static volatile BillingClient current;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; Play Billing's builder keeps it to bind the Google Play
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always finishes with OK on the main looper and binds nothing, unlike Play Billing,
     * which connects to the Google Play service and can report an error.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        main.post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            // Only SUBS queries get details, from the fixed catalogue; an INAPP query gives an
            // empty list here, where Play Billing asks Google Play.
            if (SkuType.SUBS.equals(params.getSkuType())) {
                for (String sku : params.getSkusList()) {
                    String[] row = find(sku);
                    if (row != null) details.add(new SkuDetails(row[0], row[1], Long.parseLong(row[2])));
                }
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
        });
    }

    /** Opens no store page: the user backs out, so the listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Nothing has been bought: the list is empty. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(
                new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                Collections.emptyList()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        String token = params.getPurchaseToken();
        int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : token == null || token.isEmpty() ? BillingResponseCode.DEVELOPER_ERROR : BillingResponseCode.OK;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    /**
     * For tests only: the user buys productId. The last built client's PurchasesUpdatedListener
     * hears OK with one PURCHASED, unacknowledged purchase on the main thread (ITEM_UNAVAILABLE for
     * a product the store does not sell).
     */
    public static void testPurchase(String productId) {
        BillingClient client = current;
        if (client == null) throw new IllegalStateException("no BillingClient built");
        client.main.post(() -> {
            if (find(productId) == null) {
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null);
                return;
            }
            Purchase purchase = new Purchase("test-" + productId + "-" + System.nanoTime(),
                    System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, false);
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
    }

    private static String[] find(String sku) {
        for (String[] row : PRICES) {
            if (row[0].equals(sku)) return row;
        }
        return null;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() accepts a client without it or without a listener, whereas
         * Play Billing's build() throws IllegalArgumentException in both cases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            current = client;
            return client;
        }
    }
}
