/*
 * Builds the list rows for the dictionary type of the linked DictActivity, taking each row's word,
 * icon and phonetic text from BisObject by position, and the row count from BisObject as well. In
 * the list fragment's edit mode each row shows a delete button in place of the icon. Its listener
 * removes that word from history or favorites and then asks the activity to refresh the list.
 */
package alnoria.common.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import en.ta.alnoria.R;

public class DictArrayAdapter   extends ArrayAdapter {
	private final Context context;
	public BisObject mBisObject;
	public DictActivity mDictActivity;
	
	public DictArrayAdapter(Context context, String[] values, BisObject bisObj, DictActivity activity) {
		// The values array reaches the superclass, but getView and getCount read rows and count
		// from BisObject instead.
		super(context, Const.GetResource(R.attr.actionBarStyle), values);
		this.context = context;
		mBisObject = bisObj;	
		mDictActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(Const.GetResource(R.attr.actionBarStyle), parent, false);

		TextView textWord     = rowView.findViewById(Const.GetResource(R.dimen.abc_dialog_fixed_height_major));
		TextView textPhonetic = rowView.findViewById(Const.GetResource(R.dimen.abc_dialog_fixed_height_minor));
		ImageView imageIcon   = rowView.findViewById(Const.GetResource(R.dimen.abc_control_padding_material));
		ImageView imageDel   = rowView.findViewById(Const.GetResource(R.dimen.abc_dialog_corner_radius_material));
		
		// If either reference is null, the row is returned without content.
		if(mBisObject != null && mDictActivity != null) {
			WordInfo wordInfo = mBisObject.getItemFromID(position, mDictActivity.mDictType);
			if(wordInfo != null) {
				textWord.setText(wordInfo.getWord());
				imageIcon.setImageResource(mBisObject.getItemIconResource(wordInfo, mDictActivity.mDictType));
				String phonetic = wordInfo.sPhonetic;
				// Phonetics are shown only for dictionary types 0 and 1
				if(mDictActivity.mDictType != 0 && mDictActivity.mDictType != 1)
					phonetic = "";
				if(phonetic.length() > 0) {
					textPhonetic.setText(phonetic);
					textPhonetic.setVisibility(View.VISIBLE);
				}
				else {
					textPhonetic.setVisibility(View.GONE);
				}
				
				// The icon or delete-button choice applies only when the list fragment exists;
				// otherwise the layout's own visibility stays.
				if(mDictActivity.mListFragment != null) {
					if(mDictActivity.mListFragment.mbEditMode)	{
						imageIcon.setVisibility(View.GONE);
						imageDel.setVisibility(View.VISIBLE);
						
						//Setup button
						DeleteItemClickListener delListener = new DeleteItemClickListener();
						delListener.mWordInfo = wordInfo;
						imageDel.setOnClickListener(delListener);
	
					}else {
						imageIcon.setVisibility(View.VISIBLE);
						imageDel.setVisibility(View.GONE); 
					}
				}
			}
		}
		
		return rowView;
	}

	
	class DeleteItemClickListener implements View.OnClickListener {
		public WordInfo mWordInfo;
	    @Override
	    public void onClick(View v) {
	        
	    	if(mWordInfo != null) {
	    		// Only types 2 and 3 remove anything, but the refresh runs for every type.
	    		if(mDictActivity.mDictType == 2)
	    			mBisObject.mHisHelper.Removehistory(mWordInfo.getWord(), mWordInfo.iDictType);
	    		
	    		if(mDictActivity.mDictType == 3)
	    			mBisObject.mHisHelper.RemoveFavorite(mWordInfo.getWord(), mWordInfo.iDictType);
	    		
	    		mDictActivity.RefreshFavoriteStatus();
	    	}
	    }
	}

	/**
	 * The count comes from BisObject for the current type, not from the length of the values
	 * array.
	 */
	@Override
	public int getCount() {
		return mBisObject.GetItemCount(mDictActivity.mDictType);
	}

}
