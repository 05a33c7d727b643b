package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;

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
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"English-Tamil", "Tamil-English", "History", "Favorites"};
        for (int i = 0; i < 4; i++) {
            android.widget.TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tabTitle);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
