/*
 * Drives MainActivity end to end through AppHarness: permissions, no network, server outage,
 * activation by the spoken password, opening apps by name, cancelling, leaving, package_name
 * forwarding and the toast helper. Words reach the app through the microphone, through feed via
 * say, or by posting RecognizeWorks on the EventBus directly. Results are read back as on-screen
 * texts, list rows, toasts and started intents.
 */
package nbd.glassactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.dalravik.recognize.bean.RecognizeWorks;
import com.network.tool.HttpTool;
import com.telvito.tool.UtilFile;
import com.telvito.tool.UtilShare;
import com.telvito.tool.UtilToast;

import companyserver.CompanyServer;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

public class MainActivityTest extends AppHarness {
    private static final String INSPECT = "com.example.inspect";

    @Test
    public void startShowsPasswordScreen() throws Exception {
        // After launch and 2.5 s, only the prompt is shown: the warning text is hidden, the note
        // icon is visible and the info panel is gone.
        start();
        assertEquals("请说出口令激活", text(R.id.text));
        assertNull(text(R.id.text_warn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_note).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rela_info).getVisibility());
    }

    @Test
    public void refusedPermissionOffersSettingsThenCancelToasts() throws Exception {
        // With no grants, MainActivity requests the first permission, and denying it brings up a
        // dialog that names the missing permission.
        launchWithoutGrants(new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("麦克风"));
        // The negative button declines the dialog; the app then shows its permission toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(100);
        assertEquals("请开启应用相关权限", lastToast);
    }

    @Test
    public void noNetworkShowsWarningThenRequestsAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline for the whole test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(new Intent());
        runFor(500);
        assertEquals("未连接网络", text(R.id.text_warn));
        assertNull(text(R.id.text));
        // The network stays null, yet the prompt is expected within 3 more seconds of looper and
        // wall time.
        runFor(3000);
        assertEquals("请说出口令激活", text(R.id.text));
    }

    @Test
    public void serverDownToastsAndRequestsAgain() throws Exception {
        int port = server.getAddress().getPort();
        // Stopping the server before launch makes the first password request fail to connect.
        server.stop(0);
        launch(new Intent());
        runFor(500);
        assertEquals("请检查网络,无法连接服务器", lastToast);
        // Restarted on the same port so the rewritten AppData URLs reach it again; 3.5 s lets the
        // app's next request fetch the passwords.
        server = CompanyServer.start(port, CompanyServer.DATA_FILE);
        runFor(3500);
        say(PASSWORD);
        assertEquals("取消激活", text(R.id.text));
    }

    @Test
    public void spokenPasswordActivatesAndIsKept() throws Exception {
        start();
        // Goes through the Microphone and the app's recorder thread rather than feed, so delivery
        // follows real-time reads; 2.5 s covers that.
        microphone.say(PASSWORD);
        runFor(2500);
        assertEquals("取消激活", text(R.id.text));
        // Rows come from the activation response; an app with no URL shows an empty right side.
        assertEquals(Arrays.asList("巡检助手 | http://127.0.0.1/inspect", "设备手册 | http://127.0.0.1/manual",
                "培训课堂 | "), rows());
        String saved = UtilShare.getInfo(activity, "activeWord");
        // The activation is saved both in shared preferences and as the first line of the config
        // file, and the two must match.
        assertEquals(saved, UtilFile.readLineFromFile(AppData.saveConfigPath));

        // Destroyed and relaunched without speaking: the saved activation alone restores the
        // activated screen and its three rows.
        controller.pause().stop().destroy();
        launch(new Intent());
        assertEquals("取消激活", text(R.id.text));
        assertEquals(3, rows().size());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        start();
        // Posted straight on the EventBus, skipping recognition, so only the app's handling of an
        // unknown word is checked.
        EventBus.getDefault().post(new RecognizeWorks("错误口令"));
        runFor(500);
        // The refused word brings the same toast as a connection failure, the prompt stays and
        // nothing is saved.
        assertEquals("请检查网络,无法连接服务器", lastToast);
        assertEquals("请说出口令激活", text(R.id.text));
        assertEquals("", UtilShare.getInfo(activity, "activeWord"));
    }

    @Test
    public void appNameOpensInstalledApp() throws Exception {
        // Sets up three cases: launchable, installed but not launchable, and not installed.
        installApp("巡检助手", INSPECT, true);
        installApp("设备手册", "com.example.manual", false);
        start();
        say(PASSWORD);
        say("培训课堂");
        // Uses toastText rather than lastToast, so each check sees the toast for the word just
        // said.
        assertEquals("未安装应用培训课堂", toastText());
        say("设备手册");
        assertEquals("无法启动应用设备手册", toastText());
        say("巡检助手");
        // A launchable app is started by its package, and MainActivity finishes.
        assertEquals(INSPECT, shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelActivationReturnsToPasswordScreen() throws Exception {
        start();
        say(PASSWORD);
        say("取消激活");
        assertEquals("请说出口令激活", text(R.id.text));
        assertEquals(View.GONE, activity.findViewById(R.id.rela_info).getVisibility());
        assertEquals("", UtilShare.getInfo(activity, "activeWord"));
        // After cancelling, a second password is accepted and gives its own single-app list.
        say("天王盖地虎");
        assertEquals(Arrays.asList("远程协作 | "), rows());
    }

    @Test
    public void backLeavesWithConfirmationSound() throws Exception {
        start();
        say("返回");
        assertTrue(activity.isFinishing());
        // Exactly one tone is played before finishing.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void packageNameExtraForwardsToListedApp() throws Exception {
        installApp("巡检助手", INSPECT, true);
        HashMap<String, String> params = new HashMap<>();
        params.put("password", PASSWORD);
        // Saves a real activation response before launch, in the same key the app uses, so the
        // activity starts already activated.
        UtilShare.setInfo(RuntimeEnvironment.getApplication(), "activeWord", HttpTool.run(AppData.activeGlassUrl, params));
        launch(new Intent().putExtra("package_name", INSPECT));
        runFor(500);
        assertEquals("即将跳转巡检助手", lastToast);
        // At 500 ms the toast is shown but nothing has been started; by 3.5 s the listed app has
        // been started, so the jump comes between 0.5 and 3.5 s after launch.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        runFor(3000);
        assertEquals(INSPECT, shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toastShowsOverVisibleActivityForTwoSeconds() throws Exception {
        launch(new Intent());
        // The overload with a context shows the toast while the activity is visible.
        UtilToast.showToast(activity, "你好");
        assertEquals("你好", toastText());
        // Gone after 2.1 s, so the toast lasts about two seconds.
        runFor(2100);
        assertNull(toastText());
        UtilToast.showToast(activity, R.string.app_name);
        assertEquals("GlassActive", toastText());
        UtilToast.dismissToast();
        assertNull(toastText());
        // After pause the activity is no longer visible, and the overload without a context shows
        // nothing.
        controller.pause();
        UtilToast.showToast("看不见");
        assertNull(toastText());
    }
}
