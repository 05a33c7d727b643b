/*
 * Checks through the live UI that favorite toggles, history order, edit mode and the two-tap
 * delete-all change what is stored and what the rows show. Rows are built fresh from each list's
 * adapter, and icons are identified by the resource they were created from.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import en.ta.alnoria.R;

public class HistoryFavoriteTest extends AppTestBase {
    private View row(int type, int position) {
        ListView list = listView(type, R.id.word_list);
        // Building a new row each time means it shows the adapter's current data, not a view left
        // over from earlier.
        return list.getAdapter().getView(position, null, list);
    }

    private int rowIcon(int type, int position) {
        return shadowOf(((ImageView) row(type, position).findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId();
    }

    private void click(int type, int id) {
        ((ImageButton) listView(type, id)).performClick();
        idle(100);
    }

    @Test
    public void favoriteToggleIsStoredAndTheIconsFollow() {
        startApp();
        search(0, "apple");
        ImageButton favorite = detailView(0, R.id.favorite_button);
        favorite.performClick();
        idle(200);
        assertTrue(main.mBisObject.isFavorite("apple", 0));
        assertEquals(R.drawable.ic_favorite_on, shadowOf(favorite.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_favorite_on, rowIcon(0, 0));
        // The favorites tab marks the entry with the icon of its dictionary: ic_lang1 for type 0
        // and ic_lang2 for type 1.
        assertEquals(R.drawable.ic_lang1, rowIcon(3, 0));

        favorite.performClick();
        idle(200);
        assertFalse(main.mBisObject.isFavorite("apple", 0));
        assertEquals(R.drawable.ic_favorite_off, rowIcon(0, 0));
        // Toggling off removes the favorite row too, not just the flag.
        assertEquals(0, main.mBisObject.GetItemCount(3));
    }

    @Test
    public void historyIsNewestFirstAndEditModeDeletesOneOrAll() {
        startApp();
        for (String word : new String[]{"apple", "cat", "dog", "apple"})
            search(0, word);
        selectTab(2);
        // Trace: apple, cat, dog, apple leaves three rows, because the second apple moves to the
        // top. The order is apple, dog, cat.
        assertEquals(3, main.mBisObject.GetItemCount(2));
        assertEquals("apple", ((TextView) row(2, 0).findViewById(R.id.item_word)).getText().toString());
        assertEquals("dog", ((TextView) row(2, 1).findViewById(R.id.item_word)).getText().toString());

        click(2, R.id.edit_button);
        assertEquals(View.GONE, listView(2, R.id.edit_button).getVisibility());
        assertEquals(View.VISIBLE, listView(2, R.id.delete_all_button).getVisibility());
        row(2, 1).findViewById(R.id.item_delete).performClick();
        // Deleting dog at position 1 moves cat up into that position.
        assertEquals("cat", main.mBisObject.mHisHelper.getHistoryFromID(1).getWord());

        // The first tap only shows a prompt. A second tap soon after deletes everything.
        click(2, R.id.delete_all_button);
        assertEquals("Tap again to delete all", ShadowToast.getTextOfLatestToast());
        assertEquals(2, main.mBisObject.GetItemCount(2));
        click(2, R.id.delete_all_button);
        assertEquals(0, main.mBisObject.GetItemCount(2));

        click(2, R.id.done_button);
        assertEquals(View.VISIBLE, listView(2, R.id.edit_button).getVisibility());
        assertEquals(View.GONE, listView(2, R.id.delete_all_button).getVisibility());
    }

    @Test
    public void favoritesDeleteAllAsksAgainAfterASecond() {
        startApp();
        search(1, "பூ");
        ((ImageButton) detailView(1, R.id.favorite_button)).performClick();
        idle(200);
        selectTab(3);
        assertEquals(R.drawable.ic_lang2, rowIcon(3, 0));
        click(3, R.id.edit_button);
        click(3, R.id.delete_all_button);
        // Waiting 1.1 s lets the first tap run out, so the next tap only asks again and the tap
        // after it deletes.
        idle(1100);
        click(3, R.id.delete_all_button);
        assertEquals(1, main.mBisObject.GetItemCount(3));
        click(3, R.id.delete_all_button);
        assertEquals(0, main.mBisObject.GetItemCount(3));
    }
}
