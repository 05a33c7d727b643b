// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served here): there is
// no ad server. Banners stay empty; an interstitial loads blank, and show() reports it shown, then
// dismissed. Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static String getVersion() {
        return "stand-in";
    }
}
