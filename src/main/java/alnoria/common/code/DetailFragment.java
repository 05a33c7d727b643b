/*
 * Shows one dictionary entry as HTML in a WebView and wires the sound, favorite, share, back and
 * close-ad buttons and an adaptive banner around it. SetupDetailFragment stores the owning
 * DictActivity and calls SettingControl, and onResume calls SettingControl again, so listeners are
 * rebound on every resume. ShowDetail is the way new content comes in: before the view exists it
 * only saves the HTML, word and word type to SharedPreferences for onResume to restore, and
 * afterwards it renders them and schedules sound loading and a favorite refresh. m_bDataChanged
 * links the two paths, and page links and the "cpjs" JavaScript bridge lead back into a search or
 * translation.
 */
package alnoria.common.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import en.ta.alnoria.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class DetailFragment extends Fragment {

    private static final String TAG = "Detail Fragment";
    public DictActivity mDictActivity;
    public View RootView;
    /**
     * HTML of the entry now shown; stays null until the first ShowDetail, and onPause and
     * ShareContent do nothing while it is null or empty.
     */
    public String msDetail;
    public String msCurrentWord;
    /**
     * Chooses TranslateToLang1 (0) or TranslateToLang2 (1) when a link is followed outside
     * dictionary types 0 and 1; a restored value of -1 means none was saved, and then links do
     * nothing.
     */
    public int miCurrentWordType;
    public boolean bIsFavorite;
    /**
     * True once ShowDetail has rendered content live; onResume then keeps what is shown instead of
     * reloading the saved copy, and onPause sets it back to false after saving.
     */
    public boolean m_bDataChanged;
    public SoundPlayer mSoundPlayer;
    public BisObject mBisObject;
    private ClipboardManager clipboard;
    private AdView adView;
    private FrameLayout adContainerView;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * getAndSet lets only the first caller of initializeMobileAdsSdk reach MobileAds.initialize.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);
    /**
     * Epoch milliseconds of the last banner load; the starting 0 makes the first loadBanner call
     * pass the three-minute gate.
     */
    private long m_lastBanerRefresh = 0;
    /**
     * Set in onCreateView; ShowDetail uses it to choose between saving content for later and
     * rendering it now.
     */
    private boolean m_bWindowCreated = false;
    /**
     * Returns early without an activity or a view; otherwise it caches the clipboard for the
     * JavaScript bridge and wires the WebView, ad area and buttons. Each call sets new listeners,
     * which replace the ones set by the previous call.
     */
    public void SettingControl() {
        if(mDictActivity == null)
            return;
        if(getView() == null)
            return;
        clipboard = (ClipboardManager) mDictActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        WebView wvDetail = getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_overflow_padding_end_material));
        if(wvDetail != null) {
            // JavaScript must be on for page scripts to reach the "cpjs" bridge added below.
            wvDetail.getSettings().setJavaScriptEnabled(true);
            registerForContextMenu(wvDetail);
            wvDetail.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String sWord = "";
                    if (url.startsWith("entry://")) {
                        sWord = url.substring(8);
                    }
                    if (url.startsWith("bword://")) {
                        sWord = url.substring(8);
                    }

                    try {
                        sWord = URLDecoder.decode(sWord, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (sWord.length() > 0) {
                        // Dictionary types 0 and 1 search inside the activity; other types hand
                        // the word to MainActivity in the direction given by the current word
                        // type.
                        if (DetailFragment.this.mDictActivity.mDictType == 0 || DetailFragment.this.mDictActivity.mDictType == 1)
                            DetailFragment.this.mDictActivity.SearchText(sWord);
                        else {
                            MainActivity mainActivity = (MainActivity) DetailFragment.this.mDictActivity.getActivity();
                            if (mainActivity != null) {
                                if (miCurrentWordType == 0)
                                    mainActivity.TranslateToLang1(sWord);
                                else if (miCurrentWordType == 1)
                                    mainActivity.TranslateToLang2(sWord);
                            }
                        }
                    }
                    return true;
                }
            });

            // Page scripts call the handler's methods under the name "cpjs".
            wvDetail.addJavascriptInterface(new IJavascriptHandler((MainActivity)mDictActivity.getActivity()), "cpjs");
        }

        Log.d(TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
        adContainerView = getView().findViewById(Const.GetResource(R.dimen.abc_dialog_list_padding_bottom_no_buttons));
        if (adContainerView == null)
            Log.d(TAG, "Not found ad Container ");
        // Built from the application context, so the manager does not hold on to the activity.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(mDictActivity.getActivity().getApplicationContext());
        Button closeButton = getView().findViewById(Const.GetResource(R.id.accessibility_custom_action_14));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseAdPressed(v);
                return;
            }
        });

        // Hides the ad area right away when ads are off or paid for.
        UpdateAfterCloseAd();

        final Button btnSound = getView().findViewById( Const.GetResource(R.dimen.abc_action_bar_overflow_padding_start_material));
        if(btnSound != null) {
            btnSound.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onSoundClick(v);
                }

            });
        }


        ImageButton btnBack      =  getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_default_height_material));
        ImageButton btnFavorite  =  getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_default_padding_start_material));
        ImageButton btnShare     =  getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_icon_vertical_padding_material));



        // Favorite
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFavoriteClick(v);
            }
        });

        // Favorites are not offered for dictionary type 3.
        if(mDictActivity.mDictType == 3)
        {
            btnFavorite.setVisibility(View.GONE);
        }

        // The back button is shown only in the single-panel layout; in two-panel mode it keeps the
        // visibility set by the layout.
        if(mDictActivity != null && !mDictActivity.bTwoPanel) {
            if (btnBack != null) {
                btnBack.setVisibility(View.VISIBLE);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDictActivity.OnBackClik();
                    }
                });
            }
        }

        // Share Button
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareContent();
            }
        });

    }

    /**
     * Must run before the fragment is used, because SettingControl, the favorite methods and the
     * sound button all read mDictActivity or mBisObject.
     */
    public  void SetupDetailFragment(DictActivity dictActivity)
    {
        mDictActivity = dictActivity;
        mBisObject = dictActivity.mBisObject;
        SettingControl();
    }

    /**
     * Throttled by elapsed seconds: with the last load at time t, a call at t+150 s returns
     * because 150 ≤ 180, and a call at t+181 s reloads. The timestamp is written before the
     * request, so the next attempt waits the full interval whatever the result of this one.
     */
    private void loadBanner() {

        if (adContainerView == null)
            return;

        long lcurrentTime = (new Date()).getTime();
        long timeLongGap = (lcurrentTime - m_lastBanerRefresh)/1000;

        if(timeLongGap <= 3 * 60)
            return;
        m_lastBanerRefresh = lcurrentTime;
        // A new AdView on every refresh. The previous one is destroyed, and removeAllViews below
        // drops it from the container.
        if (adView != null)
            adView.destroy();
        adView = new AdView(mDictActivity.getActivity());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(getAdSize());

        // Replace ad container with new ad view.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Consent errors are only logged; the ad request below is made right after this call, not
        // from its callback.
        googleMobileAdsConsentManager.gatherConsent(
                mDictActivity.getActivity(),
                consentError -> {
                    if (consentError != null) {
                        Log.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }
                });


        Log.d("Ad banner", "Start send banner request");
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so every call after the first returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(mDictActivity.getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        return;
    }
    /**
     * Converts the container width from pixels to dp for the adaptive size; for example 1080 px at
     * density 2.75 gives 392 dp. The cast to int truncates any fraction.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = mDictActivity.getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Reads zero until the container has been laid out, which is the case handled next.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mDictActivity.getActivity(), adWidth);

    }


    /**
     * Keeps the inflated view in RootView so getView can return it before the Fragment has its own
     * view. Setting m_bWindowCreated makes ShowDetail render directly from now on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(Const.GetResource(R.attr.actionBarDivider), container, false);
        RootView = vw;
        bIsFavorite = false;
        m_bWindowCreated = true;
        return vw;
    }

    /**
     * Falls back to RootView while super.getView is null, that is before onCreateView has returned
     * or after the view is destroyed, so that SettingControl and ShowDetail can still find their
     * widgets.
     */
    @Override
    public View getView() {
        View parentView = super.getView();
        if(parentView == null)
            return RootView;
        else
            return parentView;
    }
    @Override
    public void onDestroy() {
        // The last banner is released with the fragment.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Saves the shown entry under a file name that ends in the activity's type prefix, so each
     * dictionary type keeps its own copy. Clearing m_bDataChanged lets the next onResume restore
     * this copy.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(mDictActivity == null)
            return;
        if(msDetail == null)
            return;
        SharedPreferences sp = mDictActivity.getActivity().getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("Detail", msDetail);
        ed.putString("Word",  msCurrentWord);
        ed.putInt("WordType", miCurrentWordType);

        ed.apply();

        m_bDataChanged = false;

    }


    /**
     * Rebinds the controls first, then restores saved content only if nothing has been rendered
     * since the last pause. An empty saved detail leaves the view as it is; otherwise ShowDetail
     * renders it and sets m_bDataChanged again.
     */
    @Override
    public void onResume() {

        Log.d("Resume checking", "DetailFragment Start");

        super.onResume();

        Log.d("Resume checking", "DetailFragment End");
        SettingControl();

        if(m_bDataChanged)
            return;

        if(mDictActivity == null)
            return;
        SharedPreferences sp = mDictActivity.getActivity().getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);


        String sDetail =   sp.getString("Detail", "");
        String sWord =   sp.getString("Word", "");
        int iWordType =   sp.getInt("WordType", -1);
        if(sDetail.length() > 0) {
            ShowDetail(sDetail, sWord, iWordType);
        }
    }


    /**
     * Shares the entry as plain text with the word as subject. Line breaks are first replaced with
     * markers, because Html.fromHtml passes plain text through unchanged and the markers are
     * turned into newlines afterwards: "a<br>b<hr>c" becomes "a\nb\nc". Only the exact lowercase
     * forms "<br>" and "<hr>" are marked.
     */
    protected void ShareContent() {

        if (  msDetail  == null || msDetail.isEmpty())
            return;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Set share title
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, msCurrentWord + ":");

        // Mark <br> and <hr> so they survive the HTML to text conversion
        String sDetail = msDetail.replace("<br>", "@br@");
        sDetail = sDetail.replace("<hr>", "@hr@");

        String sTextNoneHtml=  Html.fromHtml(sDetail).toString();
        // Replace @br@ and @hr@ with \n
        sTextNoneHtml = sTextNoneHtml.replace("@br@", "\n");
        sTextNoneHtml = sTextNoneHtml.replace("@hr@", "\n");
        // Set share message body
        sendIntent.putExtra(Intent.EXTRA_TEXT, sTextNoneHtml);

        // Tell the main activity it is being paused by the share popup
        ((MainActivity)mDictActivity.getActivity()).bStopbyPopup = true;

        // Start Activity and show popup...
        startActivity(Intent.createChooser(sendIntent, mDictActivity.getResources().getString(Const.GetResource(androidx.work.R.bool.enable_system_job_service_default))));
    }

    /**
     * Flips the flag and icon at once, then 100 ms later writes the new state through
     * SetFavoriteInfo and asks the activity to refresh its favorite display. The Handler posts to
     * the looper of the thread that handled the click.
     */
    public void onFavoriteClick(View v) {

        // Change status
        bIsFavorite = !bIsFavorite;

        ImageButton fav = getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_default_padding_start_material));
        if (bIsFavorite == false) {
            fav.setBackgroundResource(Const.GetResource(R.animator.mtrl_btn_state_list_anim));
        } else {
            fav.setBackgroundResource(Const.GetResource(R.animator.m3_extended_fab_state_list_animator));
        }


        Handler handler = new Handler();
        final int delay = 100; //milliseconds

        handler.postDelayed(new Runnable() {
            public void run() {
                SetFavoriteInfo();
                mDictActivity.RefreshFavoriteStatus();
            }
        }, delay);
    }


    /**
     * mSoundPlayer is created only by ShowDetail's delayed task, and the listen count rises with
     * each press.
     */
    public void onSoundClick(View v) {
        mSoundPlayer.playSound();
        mBisObject.UpListenCount();
    }


    /**
     * Writes bIsFavorite to the history helper for mBisObject's current word and dictionary type,
     * not for msCurrentWord.
     */
    public void SetFavoriteInfo() {
        if (mBisObject == null || mBisObject.mCurrentWord == null)
            return;
        if (bIsFavorite == false) {
            mBisObject.mHisHelper.RemoveFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
        } else {
            mBisObject.mHisHelper.AddFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
        }
    }

    /**
     * The reverse of SetFavoriteInfo: reads the stored state and sets both the icon and
     * bIsFavorite from it.
     */
    public void RefreshFavoriteStatus() {
        if (mBisObject == null || mBisObject.mCurrentWord == null)
            return;

        ImageButton fav = getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_default_padding_start_material));

        if (mBisObject.isFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType) == false) {
            fav.setBackgroundResource(Const.GetResource(R.animator.mtrl_btn_state_list_anim));
            bIsFavorite = false;
        } else {
            fav.setBackgroundResource(Const.GetResource(R.animator.m3_extended_fab_state_list_animator));
            bIsFavorite = true;
        }
    }

    /**
     * Always records the content in the fields first, so onPause and ShareContent see it even when
     * it is not rendered yet.
     */
    public void ShowDetail(String sHTML, String sCurrentWord, int iCurrentWordType) {
        msDetail = sHTML;
        msCurrentWord = sCurrentWord;
        miCurrentWordType = iCurrentWordType;

        // Before the view exists, the content is only saved; clearing m_bDataChanged makes
        // onResume load and render it.
        if(m_bWindowCreated == false)
        {
            SharedPreferences sp = mDictActivity.getActivity().getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("Detail", msDetail);
            ed.putString("Word",  msCurrentWord);
            ed.putInt("WordType", miCurrentWordType);

            ed.apply();

            m_bDataChanged = false;
        }
        else {

            InputMethodManager imm = (InputMethodManager) mDictActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard left open by the search field before the entry is shown.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            WebView wvDetail = getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_overflow_padding_end_material));
            if (wvDetail != null) {
                // Loaded with no base URL, and scrolled to the top so that each new entry starts
                // at its beginning.
                wvDetail.loadDataWithBaseURL(null, msDetail, "text/html", "UTF-8", null);
                wvDetail.scrollTo(0, 0);
            }

            m_bDataChanged = true;

            // Hidden for every new word; VisibleSoundButton shows it again.
            Button btnSound = getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_overflow_padding_start_material));
            if (btnSound != null)
                btnSound.setVisibility(View.GONE);

            Handler handler = new Handler();
            final int delay = 100; //milliseconds

            handler.postDelayed(new Runnable() {
                public void run() {
                    // A SoundPlayer is created only once, on the UI thread, and then reused. Loading
                    // runs on a worker thread with the word shown now, while the favorite refresh
                    // stays on the UI thread.
                    if (mSoundPlayer == null)
                        mSoundPlayer = new SoundPlayer(DetailFragment.this);
                    final String sWord = msCurrentWord;
                    final int iWordType = miCurrentWordType;
                    new Thread() {
                        public void run() {
                            if (mSoundPlayer != null) {
                                mSoundPlayer.startLoadSound(sWord, iWordType);
                            }
                        }
                    }.start();

                    RefreshFavoriteStatus();
                }
            }, delay);

            // Asks for a banner refresh with each entry shown, which loadBanner limits to one
            // every three minutes.
            ChangeAd();
        }
    }

    public void VisibleSoundButton() {
        Button btnSound = getView().findViewById(Const.GetResource(R.dimen.abc_action_bar_overflow_padding_start_material));
        if(btnSound != null)
            btnSound.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the ad container and the close button when ads are off or paid for; the button is
     * hidden only when the container was found.
     */
    public void UpdateAfterCloseAd() {

        Button btnCloseAd = getView().findViewById(Const.GetResource(R.id.accessibility_custom_action_14));

        if(!Const.SHOW_AD || Const.PAID_FOR_AD )
        {
            if(adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
                btnCloseAd.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A banner loads only when ads are on, not paid for, and JUST_DB is false.
     */
    public void ChangeAd()
    {
        if (Const.SHOW_AD && !Const.PAID_FOR_AD && !Const.JUST_DB) {
            loadBanner();
        }
    }

    /**
     * Hands the close request to MainActivity along with this fragment.
     */
    public void CloseAdPressed(View v)
    {
        Log.e("Activity", "Pressed on Close Ad button");
        MainActivity main = (MainActivity)mDictActivity.getActivity();
        main.CloseAdClicked(this);
    }
    /**
     * Receives calls from page scripts, which run off the UI thread. Each method uses the page
     * selection, or the clipboard text when the selection is null or empty, and returns when
     * neither gives any text.
     */
    final class IJavascriptHandler {

        MainActivity mMainActivity;
        IJavascriptHandler(MainActivity mainActicity) {
            mMainActivity = mainActicity;
        }

        @JavascriptInterface
        public void TranslateToLang1(final String selection) {

                String sTemp = selection;

                if(sTemp == null || sTemp.length() == 0) {
                    sTemp = (String) clipboard.getText();
                }

                Log.d("selection data", String.valueOf(sTemp));

            if(sTemp == null || sTemp.isEmpty())
                return;


            // JavaScript bridge calls arrive off the UI thread, so the search is posted to it. Each
            // posted Runnable keeps its own word, so a second call cannot replace the first.
            if(mDictActivity.mDictType == 0) {
                        final String sSelection = sTemp;
                        mDictActivity.getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mDictActivity.SearchText(sSelection);
                                    }
                                });
                }else {
                        if (mMainActivity != null)
                            mMainActivity.TranslateToLang1(sTemp);
                    }
                }


        @JavascriptInterface
        public void TranslateToLang2(final String selection) {

            String sTemp = selection;
            if(sTemp == null || sTemp.length() == 0)
                sTemp = (String)clipboard.getText();

            Log.d("selection data", String.valueOf(sTemp));

            if(sTemp == null || sTemp.length() <= 0)
                return;



                // The same as TranslateToLang1, except that here dictionary type 1 is the one that
                // searches inside the activity.
                if(mDictActivity.mDictType == 1) {
                    final String sSelection = sTemp;
                    mDictActivity.getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mDictActivity.SearchText(sSelection);
                                }
                            });
                }else {
                    if(mMainActivity != null)
                        mMainActivity.TranslateToLang2(sTemp);
                }
            }

    }

}
