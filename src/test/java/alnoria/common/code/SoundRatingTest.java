package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import en.ta.alnoria.R;
import speech.SpeechServer;

public class SoundRatingTest extends AppTestBase {
    private File soundFile(String lang, String word) {
        return new File(main.getFilesDir(), "Temp/" + lang + "/" + main.mBisObject.AESEncryptHex(word));
    }

    @Test
    public void shownEntryFetchesItsSoundAndTheButtonPlaysIt() throws Exception {
        SpeechServer server = new SpeechServer(0);
        Const.TTS_URL = server.getUrl();
        try {
            startApp();
            File sound = soundFile("ta", "பூனை");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(800, 0));
            search(1, "பூனை");
            Button play = detailView(1, R.id.sound_button);
            waitUntil(() -> play.getVisibility() == View.VISIBLE);
            assertTrue(sound.length() > 44);
            play.performClick();
            assertTrue(shadowOf(page(1).mDetailFragment.mSoundPlayer.mp).isReallyPlaying());
            assertEquals(1, main.mBisObject.miListenCount);
        } finally {
            server.stop();
        }
    }

    @Test
    public void serviceDownLeavesNoFileAndNoButton() throws Exception {
        SpeechServer server = new SpeechServer(0);
        Const.TTS_URL = server.getUrl();
        server.stop();
        startApp();
        search(0, "cat");
        waitUntil(() -> page(0).mDetailFragment.mSoundPlayer != null);
        Thread.sleep(500);
        idle(200);
        assertEquals(0, new File(main.getFilesDir(), "Temp/en").list().length);
        assertEquals(View.GONE, detailView(0, R.id.sound_button).getVisibility());
    }

    @Test
    public void aSoundThatWillNotPlayIsFetchedAgainOnceOnly() throws Exception {
        SpeechServer server = new SpeechServer(0);
        Const.TTS_URL = server.getUrl();
        try {
            startApp();
            File sound = soundFile("en", "cat");
            Files.write(sound.toPath(), new byte[] {1, 2, 3});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(800, -1));
            search(0, "cat");
            waitUntil(() -> page(0).mDetailFragment.mSoundPlayer != null
                    && shadowOf(page(0).mDetailFragment.mSoundPlayer.mp).getState() == ShadowMediaPlayer.State.PREPARING);
            ShadowMediaPlayer player = shadowOf(page(0).mDetailFragment.mSoundPlayer.mp);
            player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertTrue(sound.length() > 44);
            player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertFalse(sound.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void everyFifteenthLookupAsksForARatingOnce() {
        startApp();
        for (int i = 0; i < 30; i++)
            page(0).SearchText(i % 2 == 0 ? "tree" : "nothing");
        idle(500);
        long asked = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("requestInAppReview")).count();
        assertEquals(1, asked);
        controller.pause();
        assertTrue(main.getSharedPreferences("MainActivity", 0).getBoolean("Rated", false));
    }
}
