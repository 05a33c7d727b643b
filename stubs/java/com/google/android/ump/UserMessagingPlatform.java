// Stand-in for the User Messaging Platform (com.google.android.ump, not served here): there is no
// consent server, so the consent state updates at once and no consent form is ever required.
// Only the members this app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        // Success fires synchronously, unlike the SDK.
        return (activity, params, onSuccess, onFailure) -> onSuccess.onConsentInfoUpdateSuccess();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
