// Stand-in for Play Billing (com.android.billingclient, not served here); see stubs/java/com/android/billingclient/api/BillingClient.java.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
