/*
 * Checks how the detail page's web view handles links and script calls. Links go through the
 * view's WebViewClient, and the "cpjs" bridge is called from a separate thread the way a page
 * script would call it. Each case then checks which tab is current and what HTML it shows.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;

import java.lang.reflect.Method;

import en.ta.alnoria.R;

public class LinkTest extends AppTestBase {
    private boolean followLink(int type, String url) {
        WebView web = detailView(type, R.id.detail_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the app handled the link itself instead of letting the web view navigate.
        boolean handled = client.shouldOverrideUrlLoading(web, url);
        idle(300);
        return handled;
    }

    @Test
    public void entryLinksLookUpInTheSameDictionaryOrOnTheEntrysTab() {
        startApp();
        search(1, "நாய்");
        assertTrue(followLink(1, "entry://%E0%AE%AA%E0%AF%82%E0%AE%A9%E0%AF%88"));
        assertTrue(shownEntry(1).contains("<b>பூனை</b>"));

        selectTab(2);
        ((ListView) listView(2, R.id.word_list)).performItemClick(null, 0, 0);
        idle(200);
        assertTrue(followLink(2, "bword://நாய்"));
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(shownEntry(1).contains("<b>நாய்</b>"));
    }

    /** Calls the "cpjs" bridge from another thread, as a page script would, through annotated methods only. */
    private void callBridge(int type, String method, String selection) throws Exception {
        Object bridge = shadowOf((WebView) detailView(type, R.id.detail_web)).getJavascriptInterface("cpjs");
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        // WebView exposes only methods marked @JavascriptInterface to page scripts, so an unmarked
        // method would not be reachable from a real page.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        Thread script = new Thread(() -> {
            try {
                m.invoke(bridge, selection);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        script.start();
        // join waits for the call to finish, and the idle afterwards runs the UI work it posted.
        script.join();
        idle(300);
    }

    @Test
    public void pageScriptHandsTheSelectionOrTheClipboardToTheOtherDictionary() throws Exception {
        startApp();
        search(0, "dog");
        callBridge(0, "TranslateToLang2", "நாய்");
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(shownEntry(1).contains("<b>நாய்</b>"));

        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "water"));
        // With an empty selection, the word is taken from the clipboard.
        callBridge(1, "TranslateToLang1", "");
        assertEquals(0, main.mViewPager.getCurrentItem());
        assertTrue(shownEntry(0).contains("<b>water</b>"));
    }
}
