/*
 * Starts the app the way the launcher does and gives the tests helpers to find tabs and their
 * views, run posted work and search. Most helpers use the controller and main fields that startApp
 * fills in, so startApp must run first. After each test the shared statics are set back.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import en.ta.alnoria.R;

/** Starts the app as the launcher does: SplashScreen, then the MainActivity it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The URL as it was before any test, so that resetStatics can restore it.
     */
    private static final String TTS_URL = Const.TTS_URL;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected MainActivity startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity startApp(Intent splashIntent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
        // Running the splash's intent through MainActivity also checks that the splash really
        // started it and did not stop on its failure toast.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        idle(200);
        return main;
    }

    /** Runs posted work, letting the given time pass. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work done off the UI thread, running what it posts. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 20 ms and then running 20 ms of posted work each time,
        // so about 10 s in all. The final assert fails if the condition never came true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The page of tab `type` (0 English-Tamil, 1 Tamil-English, 2 History, 3 Favorites). */
    protected DictActivity page(int type) {
        // Finds the page by its dict type, not by its pager position. It throws when that tab's
        // fragment has not been created yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DictActivity && ((DictActivity) f).mDictType == type)
                return (DictActivity) f;
        throw new AssertionError("no page " + type);
    }

    protected <T extends View> T listView(int type, int id) {
        return page(type).mListFragment.getView().findViewById(id);
    }

    protected <T extends View> T detailView(int type, int id) {
        return page(type).mDetailFragment.getView().findViewById(id);
    }

    /** The HTML that the detail pane of tab `type` shows last. */
    protected String shownEntry(int type) {
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) detailView(type, R.id.detail_web)).getLastLoadDataWithBaseURL();
        // Gives "" when the pane has loaded nothing.
        return shown == null ? "" : shown.data;
    }

    /** Selects tab `type`, as a tap on it does. */
    protected void selectTab(int type) {
        main.mViewPager.setCurrentItem(type);
        idle(200);
    }

    protected void search(int type, String word) {
        selectTab(type);
        // After the search, this waits up to 200 × 50 ms for the tab's inner pager to stop
        // scrolling, then runs 300 ms more of posted work. A page without that pager skips the
        // wait.
        page(type).SearchText(word);
        ViewPager2 pager = page(type).getView().findViewById(R.id.dict_pager);
        for (int i = 0; i < 200 && pager != null && pager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE; i++)
            idle(50);
        idle(300);
    }

    @After
    public void resetStatics() {
        Const.SHOW_AD = true;
        Const.PAID_FOR_AD = false;
        Const.TTS_URL = TTS_URL;
        BillingClient.setPurchaseCompletes(false);
    }
}
