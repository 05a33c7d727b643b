package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

import en.ta.alnoria.R;

public class SearchTest extends AppTestBase {
    @Test
    public void typingScrollsToTheNearestWordAndClearEmptiesTheBox() throws Exception {
        startApp();
        EditText box = listView(0, R.id.search_text);
        ListView list = listView(0, R.id.word_list);
        box.setText("fl");
        waitUntil(() -> list.getSelectedItemPosition() == 9);
        ((ImageButton) listView(0, R.id.clear_button)).performClick();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void searchShowsAnExactMatchAndKeepsItInHistory() throws Exception {
        startApp();
        EditText box = listView(0, R.id.search_text);
        ViewPager2 pager = page(0).getView().findViewById(R.id.dict_pager);
        box.setText("Apple");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        assertTrue(shownEntry(0).contains("ஆப்பிள்"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("apple", main.mBisObject.mHisHelper.getHistoryFromID(0).getWord());

        box.setText("applesauce");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, main.mBisObject.GetItemCount(2));
    }

    @Test
    public void tappingARowShowsItsEntryAndHistoryRowsAreNotAddedAgain() {
        startApp();
        ListView list = listView(0, R.id.word_list);
        list.performItemClick(null, 3, 3);
        idle(200);
        assertTrue(shownEntry(0).contains("பூனை"));
        assertEquals("cat", ((EditText) listView(0, R.id.search_text)).getText().toString());

        selectTab(2);
        ListView history = listView(2, R.id.word_list);
        history.performItemClick(null, 0, 0);
        idle(200);
        assertTrue(shownEntry(2).contains("பூனை"));
        assertEquals(1, main.mBisObject.GetItemCount(2));
    }
}
