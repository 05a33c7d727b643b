/*
 * Shows a dictionary word list through a DictArrayAdapter, with one of two control bars chosen by
 * the parent DictActivity's mDictType: a search bar or an edit bar. Typed search text goes to a
 * background thread that calls mBisObject.lookUpWord. UpdateLookingUp is then posted to scroll the
 * list to the returned position. onPause saves the search word and scroll position to
 * SharedPreferences, and onResume restores them while bTextUpdateByList suppresses a new lookup.
 * onCreateView inflates RootView and then calls SettingControl, which wires the list, voice input,
 * clear, edit-mode and two-tap delete-all controls.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import en.ta.alnoria.R;

public class ListFragment extends Fragment {
	/**
	 * Built lazily in SettingControl once mBisObject and mDictActivity are both known; it stays
	 * null, and the list gets no adapter, until then.
	 */
	private DictArrayAdapter mAdapter;
	/**
	 * Bound to the looper of the thread that creates the fragment; the lookup thread posts
	 * UpdateLookingUp through it so the ListView is touched on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the lookup thread and read by UpdateLookingUp after the post.
	 */
	private int mItemPos = 0;
	/**
	 * Volatile so the lookup thread sees the newest keystroke; also the value onPause saves as the
	 * search word.
	 */
	private volatile String sSearchingWord;
	public BisObject mBisObject;
	public DictActivity mDictActivity;

	/**
	 * True while a lookup thread is running; compareAndSet lets only one keystroke start a thread.
	 */
	private final AtomicBoolean bLookingUp = new AtomicBoolean(false);

	/**
	 * Kept so getView can return the layout before the framework has attached it.
	 */
	public View RootView;
	
	/**
	 * Reset to false on every onResume.
	 */
	public boolean mbEditMode = false;
	/**
	 * Set in onCreateView only when some activity resolves the speech recognition intent.
	 */
	private boolean bCheckVoice = false;
	
	/**
	 * When true, onTextChanged ignores the change; it is raised only around programmatic setText
	 * calls.
	 */
	private boolean bTextUpdateByList = false;
	    
    /**
     * Fills in mDictActivity, then mBisObject, then mAdapter, in that order because each comes
     * from the one before. All wiring is skipped until all three and a view exist.
     */
    public void SettingControl()
    {
		if ( mDictActivity == null )
		{
			mDictActivity = ( DictActivity )getParentFragment();
		}
		if (  mBisObject == null )
		{
			if ( mDictActivity != null )
			{
				mBisObject = mDictActivity.mBisObject;
			}
		}
		if (  mAdapter == null )
		{
			if (mBisObject != null && mDictActivity != null)
			{
				mAdapter = new DictArrayAdapter(mDictActivity.getActivity().getBaseContext(),new String[1],mBisObject, mDictActivity);
			}
		}

		if (  mAdapter != null && mDictActivity != null && mBisObject != null && getView() != null )
		{
			ListView list = getView().findViewById( Const.GetResource(  R.dimen.abc_config_prefDialogWidth ) );
			if ( list != null )
			{
				list.setAdapter(mAdapter);
				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 						if (mDictActivity != null)
						{
							// A row tap hands its position to DictActivity, which shows that
							// item's detail.
							mDictActivity.showDetailForItem(position);
						}
					}
	    		});
			}
			
			View talk_bar = getView().findViewById(Const.GetResource(  R.dimen.abc_action_button_min_height_material ) );
			View edit_bar = getView().findViewById(Const.GetResource(  R.dimen.abc_alert_dialog_button_bar_height ) );

			// Types 0 and 1 get the search bar; every other type hides it and gets the done, edit
			// and delete-all buttons.
			if ( mDictActivity.mDictType == 0 || mDictActivity.mDictType == 1 )
			{
				// Hide the edit button bar
				if ( edit_bar != null )
				{
					edit_bar.setVisibility( View.GONE );
				}

				// Search text box
				EditText talk_txt = getView().findViewById(Const.GetResource(  R.dimen.abc_action_button_min_width_material ) );
				if ( talk_txt != null)
				{
					// Makes the keyboard show a search action, which the OnEditorActionListener
					// below handles.
					talk_txt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					talk_txt.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{

							if (bTextUpdateByList == false )
							{
								String sText = s.toString();
								// Lowercased before the lookup, so typing "Apple" searches for
								// "apple".
								sText = sText.toLowerCase();

								sSearchingWord = sText;
								// At most one lookup thread runs; while it runs, later keystrokes
								// only replace sSearchingWord, and that thread picks up the newest
								// word, also one set just as it clears the flag.
								if ( bLookingUp.compareAndSet(false, true) )
								{

									new java.lang.Thread() {
										public void run() {
											String sContent = "";
											// Keep looking up until the search word stops changing
											do {
												// Repeats while sSearchingWord has been replaced
												// since the last lookup, so mItemPos ends with the
												// newest word's position. Example: if "app" replaces
												// "ap" during the first lookup, a second lookup runs
												// for "app".
												while( sContent != sSearchingWord)
												{
													sContent = sSearchingWord;
													boolean[] bFound = new boolean[1];
													// The long position from lookUpWord is narrowed to
													// int for ListView.setSelection.
													mItemPos = (int)mBisObject.lookUpWord( sContent ,mDictActivity.mDictType, bFound );
												}
											
												// The flag is cleared before the final check. The
												// while condition retakes it only if a newer word
												// arrived and no other thread took the flag in
												// between.
												bLookingUp.set(false);
											} while( sContent != sSearchingWord && bLookingUp.compareAndSet(false, true) );
											// Posted once after both loops end, so the list
											// scrolls only to the final word's position, not to
											// each intermediate one.
											mHandler.post(UpdateLookingUp);
										}
									}.start();
								}

							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});

					talk_txt.setOnEditorActionListener(new OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(android.widget.TextView textView, int action, KeyEvent event) {
			            // Only the search action is handled. Returning false leaves the editor's
			            // default handling in place.
			            if (action == EditorInfo.IME_ACTION_SEARCH) {

			            	EditText talk_txt = getView().findViewById(Const.GetResource(  R.dimen.abc_action_button_min_width_material ) );
			            	if ( talk_txt != null )
		            	    {
			            	    String sText = talk_txt.getText().toString();
			            	    if ( sText != null)
			            	    {
			            	    	if ( sText.length() > 0 )
			            	    	{
			            	    		// Empty text is ignored. Otherwise the word is stored in
			            	    		// msSelection and SearchText is run on the UI thread with
			            	    		// it.
			            	    		mDictActivity.msSelection = sText;
			            	    		mDictActivity.getActivity().runOnUiThread(new Runnable() {
			            	    		      @Override
			            	    		      public void run() {
			            	    		        mDictActivity.SearchText(mDictActivity.msSelection);
			            	    		      }
			            	    		   });
			            	    		
			            	    		
			            	    	}
			            	    }
		            	    }
			            }
			            return false;
			        }
			    });					
				}
			

	            // Voice input button
				ImageButton btnVoice = getView().findViewById(Const.GetResource(  R.dimen.abc_action_button_min_width_overflow_material ) );
	            if ( btnVoice != null )
				{
					// Without a speech recognizer the voice button is hidden instead of wired.
					if(bCheckVoice == true)
					{
						btnVoice.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								VoiceRecognise();
							}
		        		});
					}else
					{
						btnVoice.setVisibility( View.GONE );
					}
				}	
	            
	            // Clear text 
	            ImageButton btnClear = getView().findViewById(Const.GetResource(  R.id.accessibility_custom_action_19 ) );
	            if ( btnClear != null )
	            {
	            	btnClear.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The one-argument overload skips the lookup, so clearing the box
							// leaves the list where it is.
							UpdateEditBox("");
						}
					});
	            }
			}else
			{
				// Hide the talk button bar
				if ( talk_bar != null )
				{
					talk_bar.setVisibility( View.GONE );
				}
				
				ImageButton done_btn = getView().findViewById(Const.GetResource(  R.dimen.abc_cascading_menus_min_smallest_width ) );
				if ( done_btn != null )
				{
					// Initial visibility matches ChangeEditMode: done and delete-all are shown
					// only in edit mode, and edit only outside it.
					if ( mbEditMode == false )
					{
						done_btn.setVisibility( View.GONE );
					}else
					{
						done_btn.setVisibility( View.VISIBLE );
					}
					done_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeEditMode(false);

						}
	        		});
				}
				
				
				ImageButton edit_btn = getView().findViewById(Const.GetResource(  R.dimen.abc_button_padding_vertical_material ) );
				if ( edit_btn != null )
				{
					if ( mbEditMode == false )
					{
						edit_btn.setVisibility( View.VISIBLE );
					}else
					{
						edit_btn.setVisibility( View.GONE );
					}
					edit_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ChangeEditMode(true);
						}
	        		});
				}
				
				ImageButton deleteall_btn = getView().findViewById(Const.GetResource(  R.dimen.abc_button_inset_horizontal_material ) );
				if ( deleteall_btn != null )
				{
					if ( mbEditMode == false )
					{
						deleteall_btn.setVisibility( View.GONE );
					}else
					{
						deleteall_btn.setVisibility( View.VISIBLE );
					}
					deleteall_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DeleteAll();
						}
	        		});
				}				
					
			}


			
		}

    }
    
    private String VoiceResult = "";
    /**
     * Matched in onActivityResult to tell this request's result apart from others.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    
    protected void VoiceRecognise()
    {		 
		 // Fire an intent to start the voice recognition activity.   
		 Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);   
		 voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,   RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);   
		 // Asks the recognizer for at least 3000 ms of input.
		 voiceIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000L);   
		 // Cleared so a failed recognition leaves no earlier result behind.
		 VoiceResult = "";
		 voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");   
		 startActivityForResult(voiceIntent, VOICE_RECOGNITION_REQUEST_CODE);  
	} 
    
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only this request code with RESULT_OK is taken as a result. Other result codes show a
		// toast if they match one of the listed recognizer errors, and otherwise nothing.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);    
			// The first candidate in the result list is used.
			VoiceResult = thingsYouSaid.get(0);
			Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			    public void run() {
			    	// Passes false so the TextWatcher treats the spoken text as typed and starts a
			    	// lookup, unlike the clear button.
			    	UpdateEditBox(VoiceResult , false);
			    }
			  }, 100 );			
		}
		else 
		{
			if(resultCode==RecognizerIntent.RESULT_AUDIO_ERROR)            	      
			{                 
				showToastMessage("Audio Error");              
			} else if(resultCode==RecognizerIntent.RESULT_CLIENT_ERROR)       
			{                     
				showToastMessage("Client Error");              
			} else if(resultCode==RecognizerIntent.RESULT_NETWORK_ERROR)    
			{          
				showToastMessage("Network Error");               
			} else if(resultCode==RecognizerIntent.RESULT_NO_MATCH)         
			{                   
				showToastMessage("No Match");               
			} else if(resultCode==RecognizerIntent.RESULT_SERVER_ERROR)
			{             
				showToastMessage("Server Error");              
			}
		}
		// Called after handling in every branch, so the superclass still sees each result.
		super.onActivityResult(requestCode, resultCode, data);     
	} 
	
    void showToastMessage(String message)
    {
    	Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }    
	
    /**
     * Runs on the handler's thread and selects whatever position the last lookup left in mItemPos.
     */
    private Runnable UpdateLookingUp = new Runnable()
    {
        public void run()
        {
    		ListView list = getView().findViewById( Const.GetResource( R.dimen.abc_config_prefDialogWidth ) );
			if ( list != null )
			{
				 list.setSelection( mItemPos );
			}
        }    	        
    };
    
    /**
     * Lets the parent set dependencies before the view exists; dictactivity must be non-null
     * because its mBisObject is read at once.
     */
    public void SetupListFragment( DictActivity dictactivity ) {

    	mDictActivity = dictactivity;
    	mBisObject = mDictActivity.mBisObject;

    }
        
    /**
     * RefreshIconsStatus does nothing until onCreateView has set this.
     */
    private boolean m_bWindowCreated = false;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {

    	RootView = inflater.inflate( Const.GetResource( R.attr.actionBarSize ), container, false);
    	m_bWindowCreated = true;
    	
    	if ( mDictActivity == null )
    	{
    		mDictActivity = ( DictActivity )getParentFragment();
    	}
    	if ( mDictActivity != null )
        {
    		Intent voiceActivityIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    	 // An empty list means no installed activity handles speech recognition, so
	    	 // bCheckVoice stays false.
	    	 List<ResolveInfo> voiceActivities = mDictActivity.getActivity().getPackageManager().queryIntentActivities(voiceActivityIntent, 0);  
	    	 if (voiceActivities.size() != 0) 
	    	 {  
				 bCheckVoice = true;
	    	 }
        }
    	// Runs after RootView is assigned, so getView can fall back to RootView while
    	// super.getView still returns null.
    	SettingControl();
    	return RootView;
    }
    
    /**
     * Falls back to RootView when the fragment's own view is not yet set, so SettingControl and
     * UpdateEditBox can find views during onCreateView.
     */
    @Override
    public View getView() {
        View v = super.getView();
        if (v == null) {
        	v = RootView;
        }

        return v;
    }
    
    
    public void onPause() {
    	super.onPause();
    	ListView list = getView().findViewById( Const.GetResource( R.dimen.abc_config_prefDialogWidth ) );
		if ( mDictActivity != null && list != null)
		{
        	int index = list.getFirstVisiblePosition();
        	View v = list.getChildAt(0);
        	// Pixel offset of the first visible row, so restoring reproduces a partly scrolled
        	// row; 0 when the list has no children.
        	int top = (v == null) ? 0 : v.getTop();

        	// The file name is "ListFrag" plus the dictionary type prefix, so each type keeps its
        	// own word and position.
        	SharedPreferences preferences = mDictActivity.getActivity().getSharedPreferences("ListFrag" + mDictActivity.getTypePrefix() , Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit(); 
			editor.putString("Searching_Word", sSearchingWord ); 
			editor.putInt("Visible_Item", index); 
			editor.putInt("Scroll_Top", top); 
			// commit writes synchronously before onPause returns.
			editor.commit();
		}
    }

    public void onResume() {
        Log.d("Resume checking","ListFragment Start");
        super.onResume();
        Log.d("Resume checking","ListFragment End");
        
        mbEditMode = false;
    	ListView list = getView().findViewById( Const.GetResource( R.dimen.abc_config_prefDialogWidth ) );
		if ( mDictActivity != null && list != null)
		{
	    	SharedPreferences preferences = mDictActivity.getActivity().getSharedPreferences("ListFrag" + mDictActivity.getTypePrefix() , Context.MODE_PRIVATE);
			int index = preferences.getInt("Visible_Item", 0 ); 
			int top = preferences.getInt("Scroll_Top", 0 );
			// With nothing saved, both defaults are 0 and the list opens at the top.
			list.setSelectionFromTop(index,top);
			String tmp = preferences.getString("Searching_Word", "" );
			EditText talk_txt = getView().findViewById(Const.GetResource(  R.dimen.abc_action_button_min_width_material ) );
			if ( talk_txt != null)
		    {
				// Raising the flag around setText keeps the restored word from starting a lookup
				// that would override the restored scroll position.
				bTextUpdateByList = true;
				talk_txt.setText( tmp );
				sSearchingWord = tmp;
				bTextUpdateByList = false;
		    }
		}
    }

    public void RefreshIconsStatus()
    {
    	if ( m_bWindowCreated == true )
    	{
    		// requireView throws when no view is available; m_bWindowCreated keeps calls made
    		// before onCreateView from reaching it.
    		ListView list = requireView().findViewById( Const.GetResource( R.dimen.abc_config_prefDialogWidth ) );
			if ( list != null )
			{
				 // Redraws the visible rows without changing the adapter or scroll position.
				 list.invalidateViews();
			}
    	}
    }
    
    
    /**
     * Applies the same visibility rules SettingControl uses, then redraws the rows for the new
     * mode.
     */
    public void ChangeEditMode( boolean bMode )
    {
    	mbEditMode = bMode;
    	
    	ImageButton done_btn = getView().findViewById(Const.GetResource(  R.dimen.abc_cascading_menus_min_smallest_width ) );
		ImageButton deleteall_btn = getView().findViewById(Const.GetResource(  R.dimen.abc_button_inset_horizontal_material ) );
		ImageButton edit_btn = getView().findViewById(Const.GetResource(  R.dimen.abc_button_padding_vertical_material ) );
    	
    	if ( mbEditMode )
		{
		    if ( done_btn != null )
		    {
		    	done_btn.setVisibility( View.VISIBLE );
		    }
			if ( deleteall_btn != null )
			{
				deleteall_btn.setVisibility( View.VISIBLE );
			}
			if ( edit_btn != null )
			{
				edit_btn.setVisibility( View.GONE );
			}
		}else
		{
			if ( done_btn != null )
			{
				done_btn.setVisibility( View.GONE );
			}
			if ( deleteall_btn != null )
			{
				deleteall_btn.setVisibility( View.GONE );
			}
			if ( edit_btn  != null)
			{
				edit_btn.setVisibility( View.VISIBLE );
			}
		}
		
		RefreshIconsStatus();
    }

    /**
     * True during the one-second window after a first delete-all tap.
     */
    private boolean bDeleteAllConfirming = false;
    
    protected void DeleteAll()
    {
    	if (mbEditMode && mBisObject != null && mDictActivity != null )
    	{
    		// The first tap only asks for confirmation; a second tap within a second deletes
    		if ( bDeleteAllConfirming == false )
    		{
	            Toast toast = Toast.makeText(mDictActivity.getActivity().getApplicationContext(), mDictActivity.getResources().getString(Const.GetResource( 2130968585 )), Toast.LENGTH_SHORT);
	            toast.show();
	            bDeleteAllConfirming = true;
	            
		    	Handler handler = new Handler();
				    // Clears the confirmation after 1000 ms, so a second tap after that starts
				    // over with the toast.
				    handler.postDelayed(new Runnable() {
				    public void run() {
				    	bDeleteAllConfirming = false;
				    }
				  }, 1000);    	    		
    		}else
    		{
    	    	// Deletes everything for the current mDictType, then asks the parent to refresh
    	    	// its favorite status.
    	    	mBisObject.DeleteAll(mDictActivity.mDictType);
    	    	mDictActivity.RefreshFavoriteStatus();
    		}
    	}
    }
    
    /**
     * When bSkipLookup is false the TextWatcher treats the new text as typed and starts a lookup;
     * when true it is shown without one. sSearchingWord is set either way, so onPause saves it.
     */
    public void UpdateEditBox(String msg , boolean bSkipLookup)
    {
    	View v = getView();
        if (v != null) 
        {
    	    EditText talk_txt = v.findViewById(Const.GetResource(  R.dimen.abc_action_button_min_width_material ) );
    	    if ( talk_txt != null)
    	    {
    	    	// setText calls the TextWatcher synchronously, so it sees this flag value before
    	    	// it is reset two lines later.
    	    	bTextUpdateByList = bSkipLookup;
    	    	talk_txt.setText(msg);
    	    	sSearchingWord = msg;
        		bTextUpdateByList = false;
    	    }
        }
    }
    
    /**
     * Defaults to skipping the lookup, so the text is shown without moving the list.
     */
    public void UpdateEditBox(String msg)
    {
    	UpdateEditBox( msg , true );
    }
    
}
