// Stand-in for Play Billing's BillingClient (com.android.billingclient, not served here): there is
// no store. It connects, knows every product it is asked for, and a purchase flow answers
// USER_CANCELED (unpaid) unless a test's own call to setPurchaseCompletes(true) makes it complete.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static boolean purchaseCompletes = false;

    /** Only a test calls this: true makes the next purchase flows complete as paid. */
    public static void setPurchaseCompletes(boolean completes) {
        purchaseCompletes = completes;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private final List<String> purchaseTokens = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingResult result(int okCode) {
        return new BillingResult(connected ? okCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (connected)
            for (QueryProductDetailsParams.Product product : params.products)
                details.add(new ProductDetails(product.productId));
        BillingResult billingResult = result(BillingResponseCode.OK);
        handler.post(() -> responseListener.onProductDetailsResponse(billingResult, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = result(BillingResponseCode.OK);
        if (launched.getResponseCode() != BillingResponseCode.OK)
            return launched;
        List<String> products = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList)
            products.add(p.productDetails.getProductId());
        String token = purchaseCompletes ? UUID.randomUUID().toString() : null;
        if (token != null)
            purchaseTokens.add(token);
        handler.post(() -> {
            if (token != null)
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(new Purchase(products, token)));
            else
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        });
        return launched;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult billingResult = result(purchaseTokens.contains(params.purchaseToken)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(billingResult));
    }
}
