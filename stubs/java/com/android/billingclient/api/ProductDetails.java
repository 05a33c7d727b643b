// Stand-in for Play Billing (com.android.billingclient, not served here); see stubs/java/com/android/billingclient/api/BillingClient.java.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
