package alnoria.common.code;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The four tabs of MainActivity: one DictActivity page for each dictionary type 0 to 3.
 */
public class DictPagerAdapter extends FragmentStateAdapter {
    public DictPagerAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();
        // The position doubles as the dictionary type: 0 English-Tamil, 1 Tamil-English, 2
        // History, 3 Favorites.
        args.putInt("TYPE", position);
        DictActivity page = new DictActivity();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getItemCount() {
        // This must stay equal to the number of types that pages handle.
        return 4;
    }
}
