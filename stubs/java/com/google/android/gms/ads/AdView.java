// Stand-in for the Google Mobile Ads SDK (not served here): no ad server. See MobileAds.java.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view that stays empty: there is no ad server to fill it. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Nothing to release: no ad was ever loaded into it. */
    public void destroy() {
    }
}
