// Stand-in for the User Messaging Platform (com.google.android.ump, not served here). See UserMessagingPlatform.java.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
