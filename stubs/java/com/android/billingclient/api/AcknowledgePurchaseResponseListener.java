// Stand-in for Play Billing (com.android.billingclient, not served here); see stubs/java/com/android/billingclient/api/BillingClient.java.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
