/*
 * Hosts the dictionary's tabbed screen and ties it to interstitial ads, in-app purchase and in-app
 * review. onCreate builds a BisObject and analyses its database, then starts the ad SDK, the
 * purchase manager and the review manager. Unless ads are off or paid for, it begins loading an
 * interstitial, then links a ViewPager2 to a TabLayout whose titles and icons come from four-entry
 * arrays. onPause saves the current tab, an encrypted paid flag and the pause time to the
 * "MainActivity" preferences, and onResume reads them back, restores the paid state, handles a
 * pending lookup word and may show the ad. bStopbyPopup is set by an ad load and cleared by onStop
 * or onResume, and it makes the next onResume skip the ad.
 */
package alnoria.common.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import en.ta.alnoria.R;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends FragmentActivity {

    /**
     * Set true when an interstitial finishes loading. While it is true, the next onResume does not
     * show the full-screen ad, and onStop or onResume clears it again.
     */
    public boolean bStopbyPopup;
    /**
     * Used only by onKeyDown, so the volume keys always adjust the music stream.
     */
    public AudioManager audio;

    protected ViewPager2 mViewPager;
    protected TabLayout tabLayout;

    protected DictPagerAdapter mAdapter;


    /**
     * True from a successful interstitial load until the ad is dismissed. ShowFullAd needs it
     * together with a non-null interstitial.
     */
    private boolean bAdReady;
    /**
     * Counts failed loads in a row. It is reset to 0 on a successful load and on every onResume,
     * so each resume gives the loader a new retry budget.
     */
    private int iAdcount;

    /**
     * Holds the latest word passed to TranslateToLang1 or TranslateToLang2. The Runnable posted to
     * the UI thread reads it when it runs, not when it is posted.
     */
    private String msSelection;
    /**
     * Set after the first load and ten retries have all failed, which is eleven failures in all.
     * It is cleared in onCreate before the first load.
     */
    public boolean bAdmobFail;

    /**
     * Makes initializeMobileAdsSdk call MobileAds.initialize only once, however often that method
     * is invoked.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    public BisObject mBisObject;

    private ReviewManager reviewManager;

    /**
     * Built with this activity while the activity is being constructed. Init runs in onCreate,
     * Start runs when the close-ad button is used, and Destroy runs in onDestroy.
     */
    private iapManager m_iapManager = new iapManager(this);


    /**
     * Mutes or unmutes the music stream for the whole app. ShowFullAd mutes it just before an ad,
     * and the dismiss callback unmutes it.
     */
    private void _muteSound(boolean bMode)
    {
        AudioManager amanager=(AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, bMode);
    }

    /**
     * The ad that is ready to show, or null once it has been dismissed, failed to show or failed
     * to load.
     */
    private InterstitialAd interstitial;

    /**
     * Requests one interstitial. On success it keeps the ad, resets the retry count and attaches
     * the full-screen callbacks. On failure it retries at once, and after ten retries it sets
     * bAdmobFail instead. Each dismissal starts the next load while Const.SHOW_AD holds, so one ad
     * is usually kept ready.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd iad) {
                        interstitial = iad;
						Log.i("InterstitialAd", "onAdLoaded");
                        iAdcount = 0;
                        bAdReady = true;
                        // Makes the next onResume skip the full-screen ad, because the load itself
                        // may follow a pause and resume.
                        bStopbyPopup = true;
                        iad.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                _muteSound(false);  // 볼륨 켜줌
                                // Called when fullscreen content is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                interstitial = null;
                                Log.d("InterstitialAd", "The ad was dismissed.");

                                // bAdReady stays false until the new load succeeds, so ShowFullAd
                                // does nothing in the meantime.
                                if(Const.SHOW_AD) {
                                    bAdReady = false;
                                    loadAd();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Set the ad reference to null so you don't show the ad a second time.
                                interstitial = null;
                                Log.d("InterstitialAd", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("InterstitialAd", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        Log.i("InterstitialAd", adError.getMessage());
                        interstitial = null;
                        // Example: with iAdcount at 9, a failure retries once more and leaves the
                        // count at 10. The next failure sets bAdmobFail and does not retry.
                        if ( iAdcount < 10) {
                            iAdcount++;
                            loadAd();
                        } else {
                            bAdmobFail = true;
                        }

                    }
                });
    }

    /**
     * Shows the ad only when one is loaded and ads are neither disabled nor paid for. It then
     * stamps Last_FullAd_Time, which onResume uses to keep full ads at least five minutes apart.
     */
    public void ShowFullAd() {
        if (bAdReady && interstitial != null && Const.SHOW_AD && !Const.PAID_FOR_AD) {
            // The dismiss callback turns the sound back on.
            _muteSound(true);
            interstitial.show(this);
            getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                    .putLong("Last_FullAd_Time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Asks the Play review manager for review info and launches the review flow when that request
     * succeeds. A failed request ends silently, with no retry.
     */
    public void showRateApp() {
        Log.d("in-app review", "Start show inapp review.");
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Log.d("in-app review", "launchReviewFlow");

                Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished; nothing else to do here.
                });
            }
        });
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old flag, so only the first call goes on to initialize.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this,new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // BisObject is built and its database analysed before any view exists. onResume later
        // checks its item count and uses it to decrypt the saved paid flag.
        mBisObject = new BisObject(this);
        mBisObject.AnalyseDB();

        audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        bStopbyPopup = false;
        bAdReady = false;
        iAdcount = 0;

        setContentView(Const.GetResource(R.attr.actionBarSplitStyle));

        // The ad SDK is initialized here directly, not through initializeMobileAdsSdk, so the
        // once-only guard does not cover this call.
        MobileAds.initialize(this, initializationStatus -> {});
        m_iapManager.Init();

        reviewManager = ReviewManagerFactory.create(this);

        // When Const.JUST_DB is set, no consent manager is fetched and no ad is loaded.
        if( !Const.JUST_DB) {
            googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
            if (Const.SHOW_AD && !Const.PAID_FOR_AD) {
                bAdmobFail = false;
                loadAd();
            }
        }


        mViewPager = findViewById(R.id.view_pager);

        mAdapter = new DictPagerAdapter(this);
        mViewPager.setAdapter(mAdapter);

        // Keeps up to three pages on each side of the current one alive. Swiping is turned off, so
        // pages change only through tab taps or setCurrentItem.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setUserInputEnabled(false);
        tabLayout = findViewById(R.id.tabs);

        new TabLayoutMediator(tabLayout, mViewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    // Titles and icons are indexed by tab position, so the adapter must not report
                    // more than four pages.
                    private int[] idTitles = {
                            Const.GetResource(2130968586),
                            Const.GetResource(2130968587),
                            Const.GetResource(2130968588),
                            Const.GetResource(2130968589)
                    };
                    private int[] tabIcons = {
                            Const.GetResource(R.animator.mtrl_extended_fab_change_size_expand_motion_spec),
                            Const.GetResource(R.animator.mtrl_extended_fab_hide_motion_spec),
                            Const.GetResource(R.animator.mtrl_btn_unelevated_state_list_anim),
                            Const.GetResource(R.animator.m3_extended_fab_state_list_animator)
                    };
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Here you can configure your tabs how you want to display them
                        tab.setCustomView(R.layout.custom_tab_item);
                        ((TextView)tab.getCustomView().findViewById(R.id.tabTitle)).setText(getResources().getString(idTitles[position]));

                        ImageView icon = tab.getCustomView().findViewById(R.id.tabIcon);
                        icon.setImageResource(tabIcons[position]);
                        // Every tab except position 0 starts at 0.2 saturation, because position 0
                        // is the tab selected when the mediator attaches.
                        if( position > 0)
                        {
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0.2f);
                            icon.setColorFilter(new ColorMatrixColorFilter(cm));
                        }
                    }
                }
        ).attach();
        // Keeps the selected tab at full saturation (1) and the others at 0.2, matching the state
        // that onConfigureTab sets first.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView icon = tab.getCustomView().findViewById(R.id.tabIcon);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(1f);
                icon.setColorFilter(new ColorMatrixColorFilter(cm));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView icon = tab.getCustomView().findViewById(R.id.tabIcon);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.2f);
                icon.setColorFilter(new ColorMatrixColorFilter(cm));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Saves the word as Search_Text in the DictActivitydt1 preferences and switches to page 0.
     * runOnUiThread lets callers on any thread use it.
     */
    public void TranslateToLang1(String sSelection)
	{
        msSelection = sSelection;
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {

                              SharedPreferences data = getSharedPreferences("DictActivitydt1", Context.MODE_PRIVATE);
                              SharedPreferences.Editor prefEditor;

                              prefEditor = data.edit();
                              prefEditor.putString("Search_Text", msSelection);

                              prefEditor.apply();
                              if( mViewPager != null)
                                  mViewPager.setCurrentItem(0);
                          }}
        );
	}

	/**
	 * Works like TranslateToLang1, but it writes to DictActivitydt2 and switches to page 1.
	 */
	public void TranslateToLang2(String sSelection)
	{
         msSelection = sSelection;
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   SharedPreferences data = getSharedPreferences("DictActivitydt2", Context.MODE_PRIVATE);
                   SharedPreferences.Editor prefEditor;

                   prefEditor = data.edit();
                   prefEditor.putString("Search_Text", msSelection);

                   prefEditor.apply();
                   if( mViewPager != null)
                       mViewPager.setCurrentItem(1);
               }
           });
	}
	
       /**
        * Saving is skipped until tabLayout exists. It saves the page, the paid state as an
        * AES-encrypted string and the pause time, and onResume reads all three back.
        */
       @Override
       public void onPause() {
           super.onPause();
           if( tabLayout != null)
           {
               SharedPreferences data = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
               SharedPreferences.Editor prefEditor;

               prefEditor = data.edit();
               prefEditor.putInt("Current_Tab", mViewPager != null? mViewPager.getCurrentItem() : 0);
               String sb = Const.PAID_FOR_AD ? "entapaid" : "entanot paid";
               prefEditor.putString("IAP", mBisObject.AESEncrypt(sb));
               prefEditor.putLong("Pause_time", System.currentTimeMillis());
               prefEditor.apply();
           }
           if( mBisObject != null) {
               mBisObject.onPause();
           }
       }

       /**
        * Its only work is clearing bStopbyPopup, so a flag set by an ad load does not last past a
        * stop of the activity.
        */
       @Override
       public void onStop() {
           super.onStop();
           if( bStopbyPopup == false)
           {

           } else
           {
               bStopbyPopup = false;
           }
       }
  	
       @Override
       protected void onResume() {
           // If BisObject is missing or has no items at index 0, the activity finishes and
           // SplashScreen is started 400 ms later.
           if( mBisObject == null || mBisObject.GetItemCount(0) < 1) {
               finish();
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                       startActivity(intent);
                   }
               }, 400);
           }

           SharedPreferences data = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

           int iCurrentTab = data.getInt("Current_Tab", 0);
           String sIAP = data.getString("IAP", "");
           // The buffer is one byte longer than the stored string. After decoding, trim strips
           // trailing zero bytes and spaces before the compare.
           byte[] pCode = new byte[sIAP.length() + 1];
           mBisObject.AESDecrypt(sIAP, pCode);

           String sIAPStr = "";
           try {
               sIAPStr = new String(pCode, "UTF-8");
               sIAPStr = sIAPStr.trim();
           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
           }
           // A paid flag can only turn ads off here. Any other value leaves Const unchanged, so
           // this step never turns ads back on.
           if( sIAPStr.equalsIgnoreCase("entapaid")) {
               Const.SHOW_AD = false;
               Const.PAID_FOR_AD = true;
           }
           Log.d("Resume checking", "MainActivity Start");

           super.onResume();
           Log.d("Resume checking", "MainActivity End");

           iAdcount = 0;

           // Restores the tab saved by onPause, or 0 when nothing was saved.
           if( mViewPager != null)
               mViewPager.setCurrentItem(iCurrentTab);

           if( mBisObject != null) {
               mBisObject.onResume();
           }
           // Lookup_word is a one-shot request, so it is cleared with commit before use. The word
           // is looked up at index 0 first and then at index 1, and the first hit picks page 0 or
           // page 1. A miss in both falls back to page 0.
           String Lookup_word = data.getString("Lookup_word", "");
           if( Lookup_word != null && Lookup_word.length() > 0)
           {
               SharedPreferences.Editor ed = data.edit();
               ed.putString("Lookup_word","");
               ed.commit();
               boolean[] bHasWord = new boolean[1];
               mBisObject.lookUpWord(Lookup_word, 0, bHasWord);
               if( bHasWord[0])
               {
                   TranslateToLang1(Lookup_word);
               } else
               {
                   mBisObject.lookUpWord(Lookup_word, 1, bHasWord);
                   if( bHasWord[0])
                       TranslateToLang2(Lookup_word);
                   else
                       TranslateToLang1(Lookup_word);
               }
           }
           long Pause_time = data.getLong("Pause_time", 0);
           long Last_FullAd_time = data.getLong("Last_FullAd_Time", 0);
           long Last_OpenAd_time = data.getLong("Last_OpenAd_Time", 0);
           long curTime = System.currentTimeMillis();

           // Example: paused 15 s ago, last full ad 6 min ago and last open ad 4 min ago passes
           // all three checks, so ShowFullAd runs. A pause of only 9 s blocks it by itself.
           long utcTime = new Date().getTime();
           long Ad_Inteval_time = curTime - Last_FullAd_time;
           long OpenAd_Inteval_time = utcTime - Last_OpenAd_time;
           Log.d("InterstitialAd", "OpenAdInteval = " + OpenAd_Inteval_time/1000 + " Ad_Inteval_time = " + Ad_Inteval_time/1000);

           if( bStopbyPopup == false &&  (curTime - Pause_time ) > 10 * 1000 &&
                   Ad_Inteval_time > 5*60*1000 &&
                   OpenAd_Inteval_time > 3 * 60 * 1000
           ) {
                ShowFullAd();
          }

          if( bStopbyPopup)
          {
               bStopbyPopup = false;
          }
       }

    /**
     * Starts the purchase flow for the given fragment. iapCloseAdComplete sets Const.PAID_FOR_AD,
     * which ShowFullAd checks and onPause saves encrypted.
     */
    public void CloseAdClicked(DetailFragment detailFrg)
    {
        m_iapManager.Start(detailFrg);

    }
    public void iapCloseAdComplete()
    {
        Log.d("billingClient", "set flag to close ad");
        Const.PAID_FOR_AD = true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        m_iapManager.Destroy();
    }

    /**
     * True during the one-second window after a first back press.
     */
    private boolean bExitConfirming = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back needs a second press within 1,000 ms to exit; the first press only shows a message
        // and arms the window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Require a second back press within one second to exit
            if( bExitConfirming == false) {
                Toast.makeText(MainActivity.this, getResources().getString(Const.GetResource(2130968583)), Toast.LENGTH_SHORT).show();
                bExitConfirming = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bExitConfirming = false;
                    }
                }, 1000);
            } else {
                // The second press goes to the base class, which applies the default back
                // handling.
                super.onKeyDown(keyCode, event);
            }
            return (true);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Both volume keys change the music stream with the system volume UI, whatever stream
            // is active, and they consume the event.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

            return (true);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

            return (true);
        }

        // Other keys go to the base class, but true is returned whatever the base class decides.
        super.onKeyDown(keyCode, event);
        return (true);
    }
}
