package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import en.ta.alnoria.R;

public class ScreenTest extends AppTestBase {
    @Test
    public void shareSendsTheEntryAsPlainTextWithItsLineBreaks() {
        startApp();
        search(0, "apple");
        ((ImageButton) detailView(0, R.id.share_button)).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "apple /ˈæp.əl/\nn. ஆப்பிள் (āppiḷ) - a round fruit with red or green skin\nSee also: fruit\n"));
    }

    /** Back down and up, through the window's key dispatcher state as the activity's own dispatch ends. */
    private void pressBack() {
        KeyEvent.DispatcherState state = main.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(main, state, main);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(main, state, main);
    }

    @Test
    public void detailBackReturnsToTheListAndBackTwiceWithinASecondExits() {
        startApp();
        search(0, "eye");
        ViewPager2 pager = page(0).getView().findViewById(R.id.dict_pager);
        assertEquals(1, pager.getCurrentItem());
        ((ImageButton) detailView(0, R.id.back_button)).performClick();
        idle(500);
        assertEquals(0, pager.getCurrentItem());

        pressBack();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        idle(1100);
        pressBack();
        assertFalse(main.isFinishing());
        idle(500);
        pressBack();
        assertTrue(main.isFinishing());
    }

    private ViewPager2 reopen(int type) throws InterruptedException {
        Thread.sleep(300);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(500);
        assertEquals(type, main.mViewPager.getCurrentItem());
        return page(type).getView().findViewById(R.id.dict_pager);
    }

    @Test
    public void tabPageEntrySearchWordAndScrollComeBackInANewMainActivity() throws Exception {
        startApp();
        search(1, "மழை");
        assertEquals(1, reopen(1).getCurrentItem());
        assertTrue(shownEntry(1).contains("<b>மழை</b>"));

        ((ImageButton) detailView(1, R.id.back_button)).performClick();
        idle(500);
        ListView list = listView(1, R.id.word_list);
        list.setSelection(12);
        idle(100);
        assertEquals(0, reopen(1).getCurrentItem());
        assertEquals("மழை", ((EditText) listView(1, R.id.search_text)).getText().toString());
        assertEquals(12, ((ListView) listView(1, R.id.word_list)).getFirstVisiblePosition());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreensShowListAndDetailTogether() {
        startApp();
        DictActivity page = page(0);
        assertTrue(page.bTwoPanel);
        assertNotNull(page.getView().findViewById(R.id.word_list));
        search(0, "house");
        assertTrue(shownEntry(0).contains("வீடு"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.word_list).getVisibility());
        assertEquals(View.GONE, detailView(0, R.id.back_button).getVisibility());
    }
}
