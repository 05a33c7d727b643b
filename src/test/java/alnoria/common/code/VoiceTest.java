package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import en.ta.alnoria.R;

public class VoiceTest extends AppTestBase {
    @Test
    public void withARecognizerTheVoiceResultIsLookedUpAndErrorsShowAToast() throws Exception {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "speech.recognizer.Listen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        startApp();
        ImageButton voice = listView(0, R.id.voice_button);
        assertEquals(View.VISIBLE, voice.getVisibility());

        voice.performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("water")));
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
        idle(200);
        assertEquals("water", ((EditText) listView(0, R.id.search_text)).getText().toString());
        waitUntil(() -> ((ListView) listView(0, R.id.word_list)).getSelectedItemPosition() == 22);

        voice.performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, RecognizerIntent.RESULT_NO_MATCH, null);
        assertEquals("No Match", ShadowToast.getTextOfLatestToast());
    }
}
