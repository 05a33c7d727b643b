/*
 * Fetches and plays a word's pronunciation for a DetailFragment. startLoadSound maps the
 * lowercased word to an AES-hex file name under Temp/en or Temp/ta in the app's files directory.
 * When that file is absent it is fetched through BisObject.GetSound, and MediaPlayer is then asked
 * to prepare it asynchronously. onPrepared shows the fragment's sound button and playSound starts
 * playback. miDataStatus tracks the fetch stage shared by these methods and onError, which deletes
 * a bad cache file and fetches it again once.
 */
package alnoria.common.code;

import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class SoundPlayer  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

     /**
      * One player is reused for every sound, and each new sound resets it before setDataSource.
      */
     MediaPlayer mp;
     public String msSoundUri;

     DetailFragment mDetailView;
     /**
      * Stages held in miDataStatus. 0 means the file was found on disk or prepared, 1 to 5 are the
      * loop stages in LoadSoundToLocal, and 6 means a fetch has run since the last successful
      * prepare.
      */
     final int SPstt_Finished = 0;
     final int SPstt_Data1Loading = 1;
     final int SPstt_Data2Loading = 2;
     final int SPstt_Data3Loading = 3;
     final int SPstt_Data4Loading = 4;
     final int SPstt_Data5Loading = 5;
     final int SPstt_GLoading = 6;

     private int miDataStatus = 0;
     /**
      * Full cache path of the current sound. It is the fetch target, the player's data source and
      * the file that onError deletes.
      */
     private String msLocalSource = "";

     private String msWord = "";
     private int miDictType = 0;  // 0: en, 1: ta

     /**
      * Lowercasing first gives one cache file per word whatever its case, and the encrypted hex
      * string is the file name.
      */
     public String GetFileNameFromWord(String sWord)
     {
          String sRet = sWord.toLowerCase();
          sRet = mDetailView.mDictActivity.mBisObject.AESEncryptHex(sRet);
          return sRet;
     }
     /**
      * Returns true once the sound is stored at msLocalSource. Entered with a stage from 1 to 5,
      * the loop moves it to 6 without a remote file name, so the result comes from
      * BisObject.GetSound. That call counts as success only when it returns 1, and any Throwable
      * it throws counts as failure.
      */
     public boolean LoadSoundToLocal()
     {
          String sFileName = "";
          boolean bResult = false;

          while( bResult == false && miDataStatus > 0 && miDataStatus < SPstt_GLoading)
          {
               // No download pool is available, so no remote file name is produced
               sFileName = "";
               if( sFileName.length() > 0) {
                    bResult = DownloadFile(sFileName, msLocalSource);
               }

               if( bResult == false) {
                    miDataStatus++;
               }
          }
          // Fall back to fetching the sound through BisObject
          if( bResult == false)
          {
               String strDN = "";
               // Dictionary type 0 sends "en" and 1 sends "ta". Any other value sends an empty
               // string.
               if( miDictType == 0)
                    strDN = "en";
               else if( miDictType == 1)
                    strDN = "ta";

               String sWord = msWord;
               String sURLWord = stringByAddingPercentEscapesUsingEncoding(sWord);
               int iRet = 0;
               try {
                    iRet = mDetailView.mBisObject.GetSound(sWord, sURLWord, strDN, msLocalSource);
               } catch (Throwable e) {
               }
               if( iRet == 1)
                    bResult = true;
          }
          return bResult;
     }

     /**
      * Percent-encodes the bytes of s in the given charset. Bytes 33 to 126 are kept except " % <
      * > [ \ ] ^ ` { | }, and every other byte, space included, becomes %XX in upper-case hex.
      * Example: "a b" gives "a%20b", and UTF-8 "é" (bytes C3 A9) gives "%C3%A9".
      */
     public static String stringByAddingPercentEscapesUsingEncoding(
             String s, String enc) throws UnsupportedEncodingException {
          byte[] bytes = s.getBytes(enc);
          StringBuilder escaped = new StringBuilder(bytes.length);
          for (int i = 0; i < bytes.length; i++) {
               int val = bytes[i];
               // Java bytes are signed, and adding 256 maps -61 to 195 so that the hex comes out
               // as C3.
               if (val < 0)
                    val += 256;
               if (val > 32 && val < 127 && val != 34 && val != 37 && val != 60
                       && val != 62 && val != 32 && val != 91 && val != 92 && val != 93
                       && val != 94 && val != 96 && val != 123 && val != 124 && val != 125) {
                    escaped.append((char) val);
               } else {
                    escaped.append(String.format("%%%02X", val));
               }
          }
          return escaped.toString();
     }

     /**
      * Uses UTF-8. Every Java platform supports it, so the checked exception is rethrown as
      * unchecked.
      */
     public static String stringByAddingPercentEscapesUsingEncoding(String s) {
          try {
               return stringByAddingPercentEscapesUsingEncoding(s, "UTF-8");
          } catch (UnsupportedEncodingException e) {
               throw new RuntimeException("Java platforms are required to support UTF-8");
          }
     }

     /**
      * Copies the URL's content to sDownFile in 10 KB chunks and returns true. It returns false
      * after any exception.
      */
     public boolean DownloadFile( String surl, String sDownFile)
     {
          int count;
          URL url = null;
          try {
               url = new URL(surl);
               URLConnection connection = url.openConnection();
               connection.connect();

               // download the file
               InputStream input = new BufferedInputStream(url.openStream());
               OutputStream output = new FileOutputStream(sDownFile);

               byte data[] = new byte[1024 * 10];

               while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
               }

               output.flush();
               output.close();
               input.close();
               return true;
          } catch (Exception e1) {
               e1.printStackTrace();
          }
          return false;
     }
     /**
      * Turns each slash into an underscore and each capital into its lower-case form plus an
      * underscore, so names that differ only in case map to different strings. Example: "Ab/C"
      * becomes "a_b_c_".
      */
     public String RefineFileName( String sFileName)
     {
          sFileName = sFileName.replace("/", "_");
          sFileName = sFileName.replace("A", "a_");
          sFileName = sFileName.replace("B", "b_");
          sFileName = sFileName.replace("C", "c_");
          sFileName = sFileName.replace("D", "d_");
          sFileName = sFileName.replace("E", "e_");
          sFileName = sFileName.replace("F", "f_");
          sFileName = sFileName.replace("G", "g_");
          sFileName = sFileName.replace("H", "h_");
          sFileName = sFileName.replace("I", "i_");
          sFileName = sFileName.replace("J", "j_");
          sFileName = sFileName.replace("K", "k_");
          sFileName = sFileName.replace("L", "l_");
          sFileName = sFileName.replace("M", "m_");
          sFileName = sFileName.replace("N", "n_");
          sFileName = sFileName.replace("O", "o_");
          sFileName = sFileName.replace("P", "p_");
          sFileName = sFileName.replace("Q", "q_");
          sFileName = sFileName.replace("R", "r_");
          sFileName = sFileName.replace("S", "s_");
          sFileName = sFileName.replace("T", "t_");
          sFileName = sFileName.replace("U", "u_");
          sFileName = sFileName.replace("V", "v_");
          sFileName = sFileName.replace("W", "w_");
          sFileName = sFileName.replace("X", "x_");
          sFileName = sFileName.replace("Y", "y_");
          sFileName = sFileName.replace("Z", "z_");

          return sFileName;
     }
     /**
      * Null or empty words are ignored. A cached file sets stage 0 and skips fetching, and
      * otherwise the fetch starts at stage 1. Playback is only prepared here, and the sound button
      * appears in onPrepared.
      */
     public void startLoadSound(String sWord, int iType)
     {
          if( sWord == null || sWord.length() < 1 )
               return;

          String sFileName = GetFileNameFromWord(sWord);

          String sFullPath = mDetailView.mDictActivity.requireActivity().getFilesDir().getAbsolutePath() + "/";
          sFullPath = sFullPath + "Temp/";
          if( iType == 0) {
               sFullPath = sFullPath + "en/" + sFileName;
          }
          else if( iType == 1) {
               sFullPath = sFullPath + "ta/" + sFileName;
          }
          File targetFile = new File( sFullPath);
          boolean bResult = true;   // true for loaded mp3
          msLocalSource = sFullPath;
          msWord = sWord;
          miDictType = iType;

          if( targetFile.exists() == false) {
               miDataStatus = SPstt_Data1Loading;
               bResult = LoadSoundToLocal();
          }
          else {
               miDataStatus = SPstt_Finished;
          }

          // Code to play sound file
          if( bResult) {
               try{
                    mp.reset();
                    mp.setDataSource(msLocalSource);      // 지정한 경로의 음원 파일을 준비합니다.
                    mp.prepareAsync();     // 비동기로 재생을 준비합니다.

               }catch (Exception e1){
                    e1.printStackTrace();
                    if( targetFile.exists())
                         targetFile.delete();
                    miDataStatus = SPstt_GLoading;
                    return;
               }
          }
     }
     /**
      * Valid only after onPrepared has run for the current source.
      */
     public void playSound()
     {
          mp.start();
     }
     /**
      * Registers this object for prepare, error and completion events on its one MediaPlayer.
      */
     public SoundPlayer(DetailFragment detailView)
     {
          mDetailView = detailView;

          mp = new MediaPlayer();
          mp.setOnPreparedListener(this);
          mp.setOnErrorListener(this);
          mp.setOnCompletionListener(this);
     }

     @Override
     public boolean onError(MediaPlayer mp, int what, int extra)
     {
          // The cached file is deleted and fetched again once, then playback is prepared anew. A
          // file fetched since the last successful prepare is only deleted, so a sound that never
          // plays is not fetched over and over. Returning false lets MediaPlayer go on to call
          // onCompletion.
          File targetFile = new File( msLocalSource);
          if( targetFile.exists())
               targetFile.delete();
          if( miDataStatus == SPstt_GLoading)
               return false;
          miDataStatus = SPstt_GLoading;

          //mp는 reset이 되어  setDataSource 하기전 상태임. 그럴려면 다운로드가 먼저되어 있어야함
          boolean bResult = LoadSoundToLocal();
          if( bResult) {
               try {
                    mp.reset();
                    mp.setDataSource(msLocalSource);      // 지정한 경로의 음원 파일을 준비합니다.
                    mp.prepareAsync();     // 비동기로 재생을 준비합니다.
               } catch (IllegalArgumentException e) {
                    e.printStackTrace();
               } catch (SecurityException e) {
                    e.printStackTrace();
               } catch (IllegalStateException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    e.printStackTrace();
               }
               // False is returned whether or not the fetch worked. A retry shows only through a
               // later onPrepared.
               return false;
          }
          return false;
     }

     /**
      * Setting stage 0 here allows onError one more fetch the next time playback fails.
      */
     @Override
     public void onPrepared(MediaPlayer mp)
     {
          mDetailView.VisibleSoundButton();
          miDataStatus = SPstt_Finished;
     }

     /**
      * Does nothing when playback ends or after onError has returned false.
      */
     @Override
     public void onCompletion(MediaPlayer mp)
     {
     }

}
