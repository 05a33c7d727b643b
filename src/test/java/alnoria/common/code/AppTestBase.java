package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as the launcher does: SplashScreen, then the MainActivity it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected MainActivity startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity startApp(Intent splashIntent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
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

    /** The page of tab `type` (0 English-Tamil, 1 Tamil-English, 2 History, 3 Favorites). */
    protected DictActivity page(int type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DictActivity && ((DictActivity) f).mDictType == type)
                return (DictActivity) f;
        throw new AssertionError("no page " + type);
    }

    @After
    public void resetStatics() {
        Const.SHOW_AD = true;
        Const.PAID_FOR_AD = false;
    }
}
