/*
 * Routes dictionary work for the activity to two DictHelper instances, which open database files
 * in the app's files directory, and to a HisHelper that keeps history and favorites. Each call
 * picks its helper by the integer dictionary type. Lookups and listens each raise a counter, and
 * every fifteenth use of either one can open the rating prompt, but only once. onResume restores
 * the counters and flags from shared preferences, and onPause saves them and closes both
 * dictionaries. checkDB caches the dictionary entry counts in static fields, so GetItemCount
 * reports zero for types 0 and 1 until checkDB has run.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import en.ta.alnoria.R;

import java.io.File;

// Dictionary types: 0 = English-Tamil, 1 = Tamil-English, 2 = history, 3 = favorites
public class BisObject {
    //region Public Variable Declarations
    public int miLookupCount = 0;
    /**
     * Raised by UpListenCount and saved in onPause; every multiple of 15 can trigger the rating
     * prompt.
     */
    public int miListenCount = 0;
    /**
     * Once true, openRateDialog does nothing more, and the flag survives restarts through the
     * preferences.
     */
    public boolean mbRated = false;
    public boolean mbShared = false;
    //endregion

    //region Internal Variable Declarations
    Activity mParent;
    /**
     * Static, so the count is shared by every instance; only checkDB assigns it.
     */
    static int DICT1_COUNT;
    static int DICT2_COUNT;
    DictHelper mDict1Helper;
    DictHelper mDict2Helper;
    HisHelper mHisHelper;
    /**
     * Set by getDetailOfPosition to the entry most recently shown.
     */
    WordInfo mCurrentWord;
    //endregion

    //region Native Methods
    public native String AESEncrypt(String strInput);
    public native String AESEncryptHex(String strInput);
    public native void AESDecrypt(String strInput, byte btArray[]);
    public native int GetSound(String strWord, String strURLWord, String strLang, String strPath);
    public native void showSigner();
    //endregion

    //region Constructor
    public BisObject(Activity This) {
        mParent = This;
        // Both database paths sit directly under the app's private files directory.
        String path = mParent.getFilesDir().getAbsolutePath() + "/En_Ta.db";
        mDict1Helper = new DictHelper(mParent, path, this);
        path = mParent.getFilesDir().getAbsolutePath() + "/Ta_En.db";
        mDict2Helper = new DictHelper(mParent, path, this);

        mHisHelper = new HisHelper(mParent);
        // The native library is already loaded by the static block, so this native call can run
        // during construction.
        showSigner();
    }
    //endregion

    public WordInfo getItemFromID(int iID, int iDictType) {
        // Types 0 and 1 read from a dictionary and stamp the type onto the result, while 2 and 3
        // return stored entries that keep their own source type; any other value gives null.
        switch (iDictType) {
            case 0:
            case 1:
                WordInfo winfo;
                if (iDictType == 0) {
                    winfo = mDict1Helper.getWordFromID(iID);
                } else
                    winfo = mDict2Helper.getWordFromID(iID);

                winfo.iDictType = iDictType;
                return winfo;
            case 2:
                return mHisHelper.getHistoryFromID(iID);
            case 3:
                return mHisHelper.getFavoriteFromID(iID);
            default:
                return null;
        }
    }

    /**
     * bFound is an out-parameter the helper may write; for types other than 0 and 1 the method
     * returns 0 and never touches it.
     */
    public long lookUpWord(String strWord, int iDictType, boolean bFound[]) {
        long iID = 0;

        switch (iDictType) {
            case 0:
                iID = mDict1Helper.lookUpWord(strWord, bFound);
                break;
            case 1:
                iID = mDict2Helper.lookUpWord(strWord, bFound);
                break;
        }

        return iID;
    }

    public String getDetail(String strWord, int iDictType) {
        return getDetail(strWord, iDictType, true);
    }

    public String getDetail(String strWord, int iDictType, boolean bAddToHistory) {
        String strDetail = "";

        switch (iDictType) {
            case 0:
                strDetail = mDict1Helper.getDetail(strWord, false, false);
                break;
            case 1:
                strDetail = mDict2Helper.getDetail(strWord, false, false);
                break;
        }

        // Only a non-empty detail is recorded, so a miss or a type outside 0 and 1, which leaves
        // the detail as "", adds nothing to history.
        if (strDetail.length() > 0 && bAddToHistory) {
            mHisHelper.AddHistory(strWord, iDictType);
        }

        // Padding is appended after the history check, so it never affects whether the word is
        // recorded.
        if (strDetail.length() > 0)
            strDetail += "<br><br><br><br><br>";

        // Counts every call, hits and misses alike: the 15th and 30th calls reach openRateDialog,
        // which prompts only while mbRated is false.
        miLookupCount++;

        if (miLookupCount % 15 == 0)
            openRateDialog();

        return strDetail;
    }

    public String getDetailOfPosition(int iPosition, int iDictType) {
        mCurrentWord = getItemFromID(iPosition, iDictType);
        // A history or favorite entry is looked up again in its source dictionary. A history entry
        // (type 2) passes false so viewing it does not log it again, while a favorite (type 3) is
        // added to history.
        if (iDictType != 0 && iDictType != 1) {
            return getDetail(mCurrentWord.getWord(), mCurrentWord.iDictType,
                    iDictType != 2);
        } else {
            String strDetail = getDetail(mCurrentWord.getWord(), iDictType);
            // Reapplied after getDetail so the current word keeps the dictionary it was opened
            // from.
            mCurrentWord.iDictType = iDictType;
            return strDetail;
        }
    }

    public int GetItemCount(int iDictType) {
        int iCount = 0;
        switch (iDictType) {
            case 0:
                iCount = DICT1_COUNT;
                break;
            case 1:
                iCount = DICT2_COUNT;
                break;
            case 2:
                iCount = mHisHelper.getHisCount();
                break;
            case 3:
                iCount = mHisHelper.getFavCount();
                break;
        }
        return iCount;
    }

    public boolean isFavorite(String strWord, int iDictType) {
        return mHisHelper.isFavorite(strWord, iDictType);
    }

    public int getItemIconResource(WordInfo winfo, int iDictType) {
        // Dictionary rows show favorite state, history and favorite rows show their source
        // dictionary, and any other case returns 0.
        switch (iDictType) {
            case 0:
            case 1:
                if (isFavorite(winfo.getWord(), iDictType))
                    return Const.GetResource(R.animator.m3_extended_fab_state_list_animator);
                else
                    return Const.GetResource(R.animator.mtrl_btn_state_list_anim);
            case 2:
            case 3:
                if (winfo.iDictType == 0)
                    return Const.GetResource(R.animator.mtrl_extended_fab_change_size_expand_motion_spec);
                else if (winfo.iDictType == 1)
                    return Const.GetResource(R.animator.mtrl_extended_fab_hide_motion_spec);
                break;
        }
        return 0;
    }

    public boolean checkDB() {
        DICT1_COUNT = mDict1Helper.checkDB();
        DICT2_COUNT = mDict2Helper.checkDB();

        // The result is true only when both dictionaries report a positive count and all three
        // Temp directories exist or could be created.
        boolean bRet = true;
        if (DICT1_COUNT > 0 && DICT2_COUNT > 0)
            bRet = true;
        else
            bRet = false;

        String path = mParent.getFilesDir().getAbsolutePath() + "/Temp";

        File dir = new File(path);
        // mkdirs runs only when the path is not already a directory, and a failed creation makes
        // the whole check fail.
        if (!dir.isDirectory() || !dir.exists()) {
            if (!dir.mkdirs()) {
                bRet = false;
            }
        }

        dir = new File(path + "/en");
        if (!dir.isDirectory() || !dir.exists()) {
            if (!dir.mkdirs()) {
                bRet = false;
            }
        }

        dir = new File(path + "/ta");
        if (!dir.isDirectory() || !dir.exists()) {
            if (!dir.mkdirs()) {
                bRet = false;
            }
        }

        // Both databases are closed after counting, so later calls reopen them through the
        // helpers.
        CloseDB();

        return bRet;
    }

    public void CloseDB() {
        mDict1Helper.CloseDataBase();
        mDict2Helper.CloseDataBase();
    }

    public void AnalyseDB() {
        mDict1Helper.analyseDB();
        mDict2Helper.analyseDB();
    }

    public void onPause() {
        if (mParent != null) {
            // The file name and keys must match those read in onResume.
            SharedPreferences sp = mParent.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor se = sp.edit();
            se.putInt("TotalLookup", miLookupCount);
            se.putInt("TotalListen", miListenCount);
            se.putBoolean("Rated", mbRated);
            se.putBoolean("Shared", mbShared);
            // commit writes synchronously before the databases are closed.
            se.commit();
            CloseDB();
        }
    }

    protected void onResume() {
        if (mParent != null) {
            SharedPreferences sp = mParent.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            miLookupCount = sp.getInt("TotalLookup", 0);
            miListenCount = sp.getInt("TotalListen", 0);
            mbRated = sp.getBoolean("Rated", false);
            mbShared = sp.getBoolean("Shared", false);
        }
    }

    /**
     * Uses the same codes as the dictionary types: 2 clears history, 3 clears favorites, and other
     * values are ignored.
     */
    public void DeleteAll(int iWhat) {
        if (iWhat == 2)
            mHisHelper.RemoveAllHistory();
        else if (iWhat == 3)
            mHisHelper.RemoveAllFavorite();
    }

    public void UpListenCount() {
        miListenCount++;
        Log.d("in-app review", "miListenCount = " + miListenCount);
        // Keeps its own multiple-of-15 threshold, separate from the lookup counter.
        if (miListenCount % 15 == 0)
            openRateDialog();
    }

    private void openRateDialog() {
        if (!mbRated) {
            ((MainActivity) mParent).showRateApp();
            mbRated = true;
        }
    }
    static{
        // Runs once when the class loads, before any constructor can call the native methods.
        System.loadLibrary("getData");
    }
}
