/*
 * Drives the app through Robolectric to check when full-screen ads appear and that only a
 * completed purchase removes the ads for good.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import en.ta.alnoria.R;

public class AdsBillingTest extends AppTestBase {
    /** Pauses and comes back as if `millis` had passed (the stored times move back); true when a full ad showed. */
    private boolean fullAdShownAfter(long millis) {
        controller.pause().stop();
        SharedPreferences prefs = main.getSharedPreferences("MainActivity", 0);
        long last = Math.max(0, prefs.getLong("Last_FullAd_Time", 0) - millis);
        prefs.edit().putLong("Pause_time", prefs.getLong("Pause_time", 0) - millis).putLong("Last_FullAd_Time", last).commit();
        controller.restart().start().resume();
        idle(200);
        return prefs.getLong("Last_FullAd_Time", 0) != last;
    }

    @Test
    public void interstitialShowsOnResumeAfterALongPauseAtMostEveryFiveMinutes() {
        startApp();
        search(0, "sun");
        assertTrue(((FrameLayout) detailView(0, R.id.ad_container)).getChildAt(0) instanceof AdView);
        // Worked sequence: a 5 s pause shows nothing, and an 11 s pause shows an ad. Another 11 s
        // pause right after leaves the last ad only 11 s old, so nothing shows. A 300 s pause
        // shows one again.
        assertFalse(fullAdShownAfter(5_000));
        assertTrue(fullAdShownAfter(11_000));
        assertFalse(fullAdShownAfter(11_000));
        assertTrue(fullAdShownAfter(300_000));
    }

    @Test
    public void removeAdsPaysOnlyWhenThePurchaseCompletesAndStaysPaid() {
        startApp();
        search(0, "milk");
        Button removeAds = detailView(0, R.id.close_ad_button);
        // The billing flow does not complete here, so the ad stays and nothing is paid.
        removeAds.performClick();
        idle(200);
        assertFalse(Const.PAID_FOR_AD);
        assertEquals(View.VISIBLE, detailView(0, R.id.ad_container).getVisibility());

        BillingClient.setPurchaseCompletes(true);
        removeAds.performClick();
        idle(200);
        assertTrue(Const.PAID_FOR_AD);
        assertEquals(View.GONE, detailView(0, R.id.ad_container).getVisibility());
        assertEquals(View.GONE, removeAds.getVisibility());

        controller.pause().stop().destroy();
        SharedPreferences prefs = main.getSharedPreferences("MainActivity", 0);
        // The paid state is not kept as "paid" in the IAP preference. The statics are then set
        // back to unpaid, so the new MainActivity has to bring them back by itself.
        assertFalse(prefs.getString("IAP", "").contains("paid"));
        Const.SHOW_AD = true;
        Const.PAID_FOR_AD = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(Const.SHOW_AD);
        assertTrue(Const.PAID_FOR_AD);
    }
}
