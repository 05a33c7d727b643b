/*
 * Shows one dictionary type, chosen by the "TYPE" argument, either as two side-by-side panels or
 * as a two-page ViewPager2 whose pages are the list and the detail fragment. The mode is decided
 * each time the view is built, by whether a list fragment already sits in the child fragment
 * manager. SearchText and showDetailForItem query the BisObject shared from MainActivity, then
 * fill the list's edit box and the detail fragment, and turn pages in single-panel mode. onPause
 * stores the current page and onResume restores it, in a SharedPreferences file named per type;
 * onResume also runs any stored "Search_Text" once.
 */
package alnoria.common.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import en.ta.alnoria.R;

public class DictActivity extends Fragment {
	/**
	 * Taken from MainActivity in onCreateView, so every query here goes to the host's shared
	 * instance.
	 */
	BisObject mBisObject;
	/**
	 * Passed to every BisObject query, and mapped to a preferences suffix by getTypePrefix.
	 */
	int mDictType;
	AudioManager audio;
    ViewPager2 mViewPager;
	
	ListFragment mListFragment;
	DetailFragment mDetailFragment;
	
	/**
	 * Recomputed in every onCreateView; when false, page changes go through mViewPager.
	 */
	boolean bTwoPanel = true;
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	private ClipboardManager clipboard;
    /**
     * Holds the text for the delayed search posted in onResume, which reads this field only when
     * it runs.
     */
    public String msSelection = "";
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	// The host activity must be a MainActivity, or this cast throws.
    	MainActivity rootActivity = (MainActivity)getActivity();
        
    	// Bundle.getInt gives 0 when "TYPE" is absent, so a missing argument selects type 0.
    	mDictType = args.getInt("TYPE");
    	mBisObject = rootActivity.mBisObject;
    	audio      = rootActivity.audio;

    	View v = inflater.inflate(Const.GetResource(R.attr.actionBarTabTextStyle),
    			container, false);
    	
    	// A child fragment already placed at this id means the layout holds both panels.
    	if(this.getChildFragmentManager().findFragmentById(Const.GetResource(R.dimen.abc_action_bar_subtitle_bottom_margin_material)) == null) {
    		bTwoPanel = false;
    	}
    	else {
    		bTwoPanel = true;
    	}
    	  	   	
    	// The fields outlive the view, so existing fragments, adapter and pager are reused on
    	// re-creation and only missing ones are made.
    	if(!bTwoPanel) {
    		if(mListFragment == null)
        		mListFragment = new ListFragment();
    		if(mDetailFragment == null)
    			mDetailFragment = new DetailFragment();
    		if(mSectionsPagerAdapter == null)
    			mSectionsPagerAdapter = new SectionsPagerAdapter(this);
    		
    		// Set up the ViewPager with the sections adapter.
    		if(mViewPager == null)
    			mViewPager = v.findViewById(Const.GetResource(R.dimen.abc_action_bar_stacked_tab_max_width));
    		
    		// The adapter is set again on every call, so the pager built for this view is always
    		// wired.
    		mViewPager.setAdapter(mSectionsPagerAdapter);
    		
    	}else {
    		// In two-panel mode both fragments come from the child fragment manager instead of
    		// being constructed.
    		if(mListFragment == null)
    			mListFragment = (ListFragment)(this.getChildFragmentManager().findFragmentById(Const.GetResource(R.dimen.abc_action_bar_subtitle_bottom_margin_material)));
    		if(mDetailFragment == null)
    			mDetailFragment = (DetailFragment)(this.getChildFragmentManager().findFragmentById(Const.GetResource(R.dimen.abc_action_bar_subtitle_top_margin_material)));
    	}
    	
    	// Gives each fragment a back-reference to this object, which they need before they can
    	// call into it.
    	if(mListFragment != null) {
    		mListFragment.SetupListFragment(this);
    	}
    	
    	if(mDetailFragment != null) {
    		mDetailFragment.SetupDetailFragment(this);
    	}
    	
    	return v;
	}

    /**
     * A {@link FragmentStateAdapter} that returns the list fragment for the
     * first page and the detail fragment otherwise.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        public SectionsPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Returns the instances held in this fragment's fields, so the pages are the same objects
         * that SearchText updates; any position other than 0 gets the detail fragment.
         */
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
            	return mListFragment;
            } else if (position == 1) {
            	return mDetailFragment;
            }
            return mDetailFragment;
        }
    }

   	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * For example, type 2 gives "hs", so preferences go to "DictActivityhs"; any type outside 0 to
	 * 3 gives "" and uses plain "DictActivity".
	 */
	public String getTypePrefix() {
    	switch(mDictType) {
    	case 0:
    		return "dt1";
    	case 1:
    		return "dt2";
    	case 2:
    		return "hs";
    	case 3:
    		return "fv";
    	}	
    	return "";
    }
   	
   	@Override
   	public void onPause() {
   		super.onPause();
   		
    	if(!bTwoPanel && mViewPager != null) {
    		// Save the current page  
            SharedPreferences preference = getActivity().getSharedPreferences("DictActivity" + getTypePrefix(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preference.edit();
            edit.putInt("Current_Page", mViewPager.getCurrentItem());
       	   	         
            // commit writes synchronously, so the page is stored before the pause completes.
            edit.commit();
    	}   		
   	}
   	
	@Override
	public void onResume() {
		Log.d("Resume checking", "DictActivity Start");
		super.onResume();
		Log.d("Resume checking", "DictActivity End");

		// Restore the current page  
        
		if(!bTwoPanel) {
	        SharedPreferences preference = getActivity().getSharedPreferences("DictActivity" + getTypePrefix(), Context.MODE_PRIVATE);
	        // Defaults to 0, the list page, when no page was saved.
	        int value = preference.getInt("Current_Page", 0);  
	        
		    mViewPager.setCurrentItem(value, false);
	        
		}

        // Run a pending search, if one was stored
        SharedPreferences pref = getActivity().getSharedPreferences("DictActivity" + getTypePrefix(), Context.MODE_PRIVATE);
        String value = pref.getString("Search_Text", "");  
        if(value != null && value.length() > 0) {
        	// The stored text is cleared before searching, so each saved search runs only once.
        	SharedPreferences.Editor edit = pref.edit();
            edit.putString("Search_Text", "");
            edit.commit();
            
            msSelection = value;
  
        	(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// msSelection is read when the delayed task runs, 100 ms after onResume, so a
					// change made in between is what gets searched. Nothing is searched once the
					// view is gone.
					if(getView() != null)
						SearchText(msSelection);						
				}
			}, 100);
        }
	}

	/**
	 * Lower-cases the text, and lookUpWord returns a list position and sets bFound[0]. The list
	 * scrolls to that position in every case. A found word gets its detail shown and, in
	 * single-panel mode, the pager moves to page 1; otherwise it returns to page 0. Empty text
	 * does nothing.
	 */
	public void SearchText(String str) {
		if(mBisObject == null) {
			return;
		}
		
		str = str.toLowerCase();
		
		if(str.length() > 0) {
			// A one-element array serves as an out parameter for the found flag.
			boolean[] bFound = new boolean[1];
			long pos = mBisObject.lookUpWord(str, mDictType, bFound);
			
			mListFragment.UpdateEditBox(str, true);
			
			ListView myList = getView().findViewById(
					Const.GetResource(R.dimen.abc_config_prefDialogWidth));
			
			if(myList != null)
				myList.setSelection((int)pos);
			
			if(bFound[0]) {
				String sDetail = mBisObject.getDetailOfPosition((int)pos, mDictType);
				String sSelection = mBisObject.mCurrentWord.getWord();
				if(mDetailFragment != null)
					mDetailFragment.ShowDetail(sDetail, sSelection, mBisObject.mCurrentWord.iDictType);
				
				if(!bTwoPanel && mViewPager != null) {
					mViewPager.setCurrentItem(1, true);
				}
			}
			else if(!bTwoPanel && mViewPager != null){
				mViewPager.setCurrentItem(0, true);
			}
		}
	}
	

	/**
	 * Turns to the detail page first, then loads the detail at this list index and copies the
	 * current word into the edit box.
	 */
	public void showDetailForItem(int index) {
		if(!bTwoPanel && mViewPager != null) {
			mViewPager.setCurrentItem(1, true);
		}
		
		String sDetail = mBisObject.getDetailOfPosition(index, mDictType);
		String sSelection = mBisObject.mCurrentWord.getWord();
		mListFragment.UpdateEditBox(sSelection, true);
		if(mDetailFragment != null)
			mDetailFragment.ShowDetail(sDetail, sSelection, mBisObject.mCurrentWord.iDictType);
		
	}

	
	public void RefreshFavoriteStatus() {
		if(mListFragment != null)
			mListFragment.RefreshIconsStatus();
	}
	
	/**
	 * Only steps back from the detail page in single-panel mode; otherwise nothing happens.
	 */
	public void OnBackClik() {
		if(!bTwoPanel && mViewPager != null) {
			if (mViewPager.getCurrentItem() == 1) {
				mViewPager.setCurrentItem(0, true);
			}
		}
	}
}
