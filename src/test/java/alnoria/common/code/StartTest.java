package alnoria.common.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import en.ta.alnoria.R;

public class StartTest extends AppTestBase {
    @Test
    public void splashPutsDictionariesInPlaceAndOpensFourTabs() {
        startApp();
        assertTrue(new File(main.getFilesDir(), "En_Ta.db").exists());
        assertTrue(new File(main.getFilesDir(), "Ta_En.db").exists());
        assertEquals(23, main.mBisObject.GetItemCount(0));
        assertEquals(23, main.mBisObject.GetItemCount(1));
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"English-Tamil", "Tamil-English", "History", "Favorites"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++)
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
    }

    @Test
    public void unreadableDictionaryStopsTheSplashAndAnEmptyCountRestartsIt() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        try (FileOutputStream out = new FileOutputStream(new File(filesDir, "En_Ta.db"))) {
            out.write("not a database".getBytes(StandardCharsets.UTF_8));
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("The dictionaries could not be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());

        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(early.isFinishing());
        idle(500);
        assertEquals(SplashScreen.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void processTextWordOpensOnItsDictionaryTab() {
        startApp(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "நாய்"));
        idle(300);
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(shownEntry(1).contains("<b>நாய்</b>"));
        assertEquals("", main.getSharedPreferences("MainActivity", 0).getString("Lookup_word", ""));
    }

    @Test
    public void lookUpFindsTheNearestEntryAndMissingFilesCountZero() {
        startApp();
        boolean[] found = new boolean[1];
        assertEquals(9, main.mBisObject.lookUpWord("flower", 0, found));
        assertTrue(found[0]);
        assertEquals(9, main.mBisObject.lookUpWord("flo", 0, found));
        assertFalse(found[0]);
        assertEquals(0, main.mBisObject.lookUpWord("aardvark", 0, found));
        assertFalse(found[0]);
        assertEquals(22, main.mBisObject.lookUpWord("zebra", 0, found));
        assertFalse(found[0]);
        assertEquals("", main.mBisObject.getDetail("zebra", 0));
        assertEquals(0, new DictHelper(main, main.getFilesDir() + "/missing.db", main.mBisObject).checkDB());
    }

    @Test
    public void aesIsDeterministicAndBadInputDecryptsToZeros() {
        startApp();
        BisObject bis = main.mBisObject;
        String hex = bis.AESEncryptHex("water");
        assertEquals(hex, bis.AESEncryptHex("water"));
        assertTrue(hex.matches("[0-9a-f]{32}"));
        byte[] out = new byte[40];
        bis.AESDecrypt(bis.AESEncrypt("தண்ணீர்"), out);
        assertEquals("தண்ணீர்", new String(out, StandardCharsets.UTF_8).trim());
        for (String bad : new String[]{"", "not base64!", "AAAAAAAAAAAAAAAAAAAAAA=="}) {
            out = new byte[40];
            bis.AESDecrypt(bad, out);
            assertArrayEquals(bad, new byte[40], out);
        }
    }
}
