// Stand-in for Play Billing (com.android.billingclient, not served here); see stubs/java/com/android/billingclient/api/BillingClient.java.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
