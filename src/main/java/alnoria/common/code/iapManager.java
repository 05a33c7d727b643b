/*
 * Sells the one remove-ads product through Play Billing. Init must run before Start, because Start
 * and the purchase callbacks use the billingClient that Init creates. Start looks up the product
 * and opens the purchase screen. The result comes back through onPurchasesUpdated, which
 * acknowledges each completed purchase and only then tells MainActivity and the detail page to
 * drop the ads.
 */
package alnoria.common.code;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Buys the one in-app product, "remove_ads", through Play Billing. Ads are switched off only by a
 * completed purchase, once it is acknowledged.
 */
public class iapManager implements PurchasesUpdatedListener {
    private static final String PRODUCT_ID = "remove_ads";
    private final MainActivity mMainActivity;
    private BillingClient billingClient;
    /**
     * Set by Start. It stays null if a purchase update arrives before Start has run.
     */
    private DetailFragment mDetailFragment;

    public iapManager(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void Init() {
        billingClient = BillingClient.newBuilder(mMainActivity).setListener(this)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("billingClient", "setup finished: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("billingClient", "disconnected");
            }
        });
    }

    public void Start(DetailFragment detailFragment) {
        mDetailFragment = detailFragment;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        // The callback can run off the UI thread, so the purchase screen is opened through
        // runOnUiThread. An error or an empty product list ends the attempt with no message.
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty())
                return;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                            .newBuilder().setProductDetails(productDetailsList.get(0)).build()))
                    .build();
            mMainActivity.runOnUiThread(() -> billingClient.launchBillingFlow(mMainActivity, flowParams));
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel or an error leaves the ad state untouched; only the response code is logged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d("billingClient", "purchase not completed: " + billingResult.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases and purchases of other products are skipped and change nothing.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.getProducts().contains(PRODUCT_ID))
                continue;
            AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            // The ads are removed only after the acknowledgement succeeds. If it fails, the
            // purchase leaves the ad state as it was.
            billingClient.acknowledgePurchase(ackParams, ackResult -> {
                if (ackResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                mMainActivity.runOnUiThread(() -> {
                    mMainActivity.iapCloseAdComplete();
                    if (mDetailFragment != null)
                        mDetailFragment.UpdateAfterCloseAd();
                });
            });
        }
    }

    public void Destroy() {
        if (billingClient != null)
            billingClient.endConnection();
    }
}
