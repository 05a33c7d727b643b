/*
 * Acts as the launcher: it stores a word shared from another app, copies the two dictionary files
 * from the assets into app storage, checks them, then either starts MainActivity or shows a
 * failure toast. The shared word goes into the "MainActivity" preferences as Lookup_word.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import en.ta.alnoria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: puts the dictionaries in place, checks them, then opens MainActivity. A word sent
 * by another app (PROCESS_TEXT) is left as Lookup_word for MainActivity.onResume to open.
 */
public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (Intent.ACTION_PROCESS_TEXT.equals(getIntent().getAction()) && text != null) {
            // commit writes the value before it returns, so the word is already stored when
            // MainActivity starts.
            getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                    .putString("Lookup_word", text.toString()).commit();
        }

        boolean bReady;
        try {
            for (String name : new String[]{"En_Ta.db", "Ta_En.db"})
                copyAsset(name);
            // The dictionaries are checked only after both copies succeed. An IOException from
            // either copy skips the check and counts as not ready.
            bReady = new BisObject(this).checkDB();
        } catch (IOException e) {
            Log.e("SplashScreen", "cannot copy the dictionaries", e);
            bReady = false;
        }

        if (bReady)
            startActivity(new Intent(this, MainActivity.class));
        else
            Toast.makeText(this, R.string.splash_failed, Toast.LENGTH_LONG).show();
        // The splash finishes on both paths, so it never stays on the back stack.
        finish();
    }

    private void copyAsset(String name) throws IOException {
        File target = new File(getFilesDir(), name);
        // A file that already exists is kept as it is and is not copied again.
        if (target.exists())
            return;
        try (InputStream in = getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }
}
