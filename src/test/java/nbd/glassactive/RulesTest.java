/*
 * Checks the rules of the lower layers one at a time: PcmBuffer's pieces, JsonParser's
 * first-candidate pick and DoubleUtils' one-second window. It also checks RecognizeUtils'
 * readiness and lexicon handling, seen through a Heard subscriber, and MainActivity's permission
 * requests, one permission at a time. It extends AppHarness for its server, microphone and launch
 * helpers, though the first three tests use none of them.
 */
package nbd.glassactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalravik.recognize.bean.RecognizeWorks;
import com.dalravik.recognize.utils.DoubleUtils;
import com.dalravik.recognize.utils.IPcmCallBack;
import com.dalravik.recognize.utils.JsonParser;
import com.dalravik.recognize.utils.PcmBuffer;
import com.dalravik.recognize.utils.RecognizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class RulesTest extends AppHarness {

    @Test
    public void pcmBufferHandsOnWholePiecesAndKeepsTheRest() {
        final List<byte[]> pieces = new ArrayList<>();
        PcmBuffer buffer = new PcmBuffer(new IPcmCallBack() {
            @Override
            public void onGetVoiceData(byte[] data) {
                pieces.add(data);
            }
        });
        byte[] first = new byte[20000];
        Arrays.fill(first, (byte) 1);
        // 20000 bytes is less than a piece, so nothing is handed on.
        buffer.writePcmData(first);
        assertTrue(pieces.isEmpty());
        byte[] second = new byte[50000];
        Arrays.fill(second, (byte) 2);
        // 70000 bytes in all make two pieces: the first is 20000 ones followed by 12000 twos. 6000
        // twos stay behind.
        buffer.writePcmData(second);
        assertEquals(2, pieces.size());
        assertEquals(PcmBuffer.PIECE_SIZE, pieces.get(0).length);
        assertEquals(1, pieces.get(0)[19999]);
        assertEquals(2, pieces.get(0)[20000]);
        // The 6000 kept bytes plus 26000 zeros make exactly one piece, with twos up to index 5999,
        // zeros from index 6000 on and nothing left over.
        buffer.writePcmData(new byte[26000]);
        assertEquals(3, pieces.size());
        assertEquals(2, pieces.get(2)[5999]);
        assertEquals(0, pieces.get(2)[6000]);
    }

    @Test
    public void jsonParserTakesBestWordOfEachSlot() {
        // Creates the shared buffer, which parseGrammarResult needs before its first call.
        JsonParser.initeWoks();
        // Only the first candidate of each slot is used, so the second candidate of the first slot
        // is ignored.
        assertEquals("打开巡检助手", JsonParser.parseGrammarResult("{\"sn\":1,\"ws\":["
                + "{\"slot\":\"<open>\",\"cw\":[{\"w\":\"打开\",\"sc\":90},{\"w\":\"大开\",\"sc\":10}]},"
                + "{\"slot\":\"<contact>\",\"cw\":[{\"w\":\"巡检助手\",\"sc\":80}]}]}"));
        // A result with no slots gives the empty string.
        assertEquals("", JsonParser.parseGrammarResult("{\"sn\":2,\"ws\":[]}"));
    }

    @Test
    public void doubleUtilsDropsTheSameWordWithinASecond() throws Exception {
        // The word appears only in this test, so state left by earlier calls cannot make this
        // first call count as a repeat.
        assertFalse(DoubleUtils.isFastDoubleRecognize("打开相机"));
        assertTrue(DoubleUtils.isFastDoubleRecognize("打开相机"));
        // A different word is never a repeat, whatever the timing.
        assertFalse(DoubleUtils.isFastDoubleRecognize("拍照"));
        // 1100 ms is past the 1000 ms window, so the same word counts again.
        Thread.sleep(1100);
        assertFalse(DoubleUtils.isFastDoubleRecognize("拍照"));
    }

    /**
     * EventBus subscriber that records every RecognizeWorks posted. EventBus delivers on the
     * posting thread while the test reads on its own thread, hence the copy-on-write list.
     */
    public static class Heard {
        final List<String> words = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(RecognizeWorks works) {
            words.add(works.getWorks());
        }
    }

    @Test
    public void recognizerDropsAudioUntilReadyAndSkipsAnUnchangedLexicon() throws Exception {
        Heard heard = new Heard();
        // Registered for this test only; the finally block unregisters it so later tests' posts
        // are not collected.
        EventBus.getDefault().register(heard);
        try {
            RecognizeUtils recognizer = RecognizeUtils.getInstance();
            Thread.sleep(200);
            recognizer.initRecognize(RuntimeEnvironment.getApplication(), "id");
            recognizer.updataLexicon("返回\n取消激活");
            // Fed before the main looper has run: the audio is dropped and nothing is heard.
            hear("返回");
            assertTrue(heard.words.isEmpty());

            // Running the main looper, waiting and running it again lets initialization finish;
            // after that the same word is heard.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            hear("返回");
            assertEquals(Arrays.asList("返回"), heard.words);

            // Giving the same lexicon text again keeps recognition going at once, without idling
            // the looper.
            recognizer.updataLexicon("返回\n取消激活");
            hear("取消激活");
            assertEquals(Arrays.asList("返回", "取消激活"), heard.words);

            // A changed lexicon takes effect only after the main looper runs. The new word is lost
            // until then and is heard once the looper has run.
            recognizer.updataLexicon("返回\n巡检助手");
            hear("巡检助手");
            assertEquals(2, heard.words.size());
            shadowOf(Looper.getMainLooper()).idle();
            hear("巡检助手");
            assertEquals(Arrays.asList("返回", "取消激活", "巡检助手"), heard.words);
        } finally {
            EventBus.getDefault().unregister(heard);
        }
    }

    /**
     * Feeds one window and waits 300 ms without running the main looper, so only results that need
     * no main-looper work can appear.
     */
    private void hear(String word) throws InterruptedException {
        feed(word);
        Thread.sleep(300);
    }

    @Test
    public void permissionsAreAskedOneAtATime() throws Exception {
        // Without grants, the first request is for RECORD_AUDIO alone.
        launchWithoutGrants(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Granting it and reporting the grant moves on to READ_EXTERNAL_STORAGE as a separate
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // With a rationale to show, a denial brings an explanation dialog, and its positive button
        // asks again with a new request for the same permission.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("读取缓存", shadowOf(explain).getMessage().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(request, again);
        assertArrayEquals(request.requestedPermissions, again.requestedPermissions);

        // Without a rationale, a denial brings a dialog whose positive button opens the app's
        // details page in system settings.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Grants the remaining permissions while in settings; WRITE_EXTERNAL_STORAGE is granted
        // too, so it is never asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returning from settings, even with RESULT_CANCELED, is enough for the activity to go on
        // and give the recognizer itself as its context.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertSame(activity, RecognizeUtils.getInstance().context);
    }
}
