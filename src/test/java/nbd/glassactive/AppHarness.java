/*
 * Base for the Robolectric tests. Before each test it destroys the shared recognizer and routes
 * ShadowAudioRecord reads to a Microphone. It also starts CompanyServer on a free port and
 * rewrites AppData's two URLs to that port; after each test it tears down the activity and stops
 * the server. Tests launch MainActivity with or without grants and feed speech through the
 * microphone or straight into the recognizer. runFor then advances both real-time background work
 * and the hand-driven main looper, and toastText, rows and text read back what the screen shows.
 */
package nbd.glassactive;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.recognize.utils.PcmBuffer;
import com.dalravik.recognize.utils.RecognizeUtils;
import com.sun.net.httpserver.HttpServer;

import companyserver.CompanyServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the app as Android does under Robolectric: the company server stand-in on 127.0.0.1 with
 * AppData's URLs pointed at it, the microphone, and MainActivity launched with its permissions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String PASSWORD = "芝麻开门";
    /**
     * runFor's step: each step sleeps this long and then advances the main looper by the same
     * amount.
     */
    private static final long STEP_MS = 50;
    protected final Microphone microphone = new Microphone();
    protected HttpServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Last non-null toast that runFor saw. It is never reset within a test, so a later assertion
     * may see an older toast.
     */
    protected String lastToast;

    @Before
    public void startServer() throws Exception {
        // A fresh recognizer: the one the last test used is destroyed, as the app would at teardown.
        if (RecognizeUtils.instance != null) {
            RecognizeUtils.instance.destroyRecognize();
        }
        // Set before any launch, so the recorder the app opens reads from this test's microphone.
        ShadowAudioRecord.setSource(microphone);
        // Port 0 lets the system pick a free port; getPort below reads back the port it chose.
        server = CompanyServer.start(0, CompanyServer.DATA_FILE);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppData.requestCommandsUrl = base + URI.create(AppData.requestCommandsUrl).getPath();
        AppData.activeGlassUrl = base + URI.create(AppData.activeGlassUrl).getPath();
    }

    @After
    public void stopApp() {
        if (controller != null) {
            // Runs the rest of the lifecycle so teardown happens before the next test. controller
            // stays null only in tests that never launch.
            controller.pause().stop().destroy();
        }
        // Stops at once. A test that replaces server gets the replacement stopped here.
        server.stop(0);
    }

    protected MainActivity launch(Intent intent) {
        // Grants the three permissions before setup, which launchWithoutGrants leaves out so the
        // permission tests can see the requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launchWithoutGrants(intent);
    }

    protected MainActivity launchWithoutGrants(Intent intent) {
        // setup drives create, start, resume and visible, so the activity is resumed when this
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Launches and waits until the recognizer is ready and the passwords have come.
     */
    protected void start() throws InterruptedException {
        launch(new Intent());
        runFor(2500);
    }

    /**
     * Writes one utterance window holding the word, as the recorder does.
     */
    protected static void feed(String word) {
        // Pads the word's UTF-8 bytes with zeros to exactly PIECE_SIZE; a word of 12 bytes becomes
        // those 12 bytes followed by 31988 zeros. A longer word is cut off at the piece size.
        RecognizeUtils.getInstance().writeData(Arrays.copyOf(word.getBytes(StandardCharsets.UTF_8), PcmBuffer.PIECE_SIZE));
    }

    protected void say(String word) throws InterruptedException {
        feed(word);
        // One second of both wall time and looper time, for the recognizer to handle the window
        // and for the app to react.
        runFor(1000);
    }

    protected static void installApp(String name, String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs a package labelled name. Without launchable it has no launcher activity, which
        // the tests use for an app that is installed but cannot be started.
        packageManager.installPackage(info);
        if (launchable) {
            // A MAIN/LAUNCHER filter on an activity named packageName + ".Main" is what gives the
            // package a launcher entry.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Runs the main looper for about ms of real time; lastToast keeps the last toast text seen.
     */
    protected void runFor(long ms) throws InterruptedException {
        // Runs in steps of 50 ms, rounding up: runFor(100) takes two steps, runFor(30) one and
        // runFor(2500) fifty. The sleep lets background threads move on in real time, and idleFor
        // runs the main-looper tasks that fall due within the step.
        for (long t = 0; t < ms; t += STEP_MS) {
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // Sampled once per step, so a toast that appears and disappears between two samples is
            // missed.
            String toast = toastText();
            if (toast != null) {
                lastToast = toast;
            }
        }
    }

    /**
     * The text of the toast on the screen now, or null.
     */
    protected String toastText() {
        // A toast is found as a window-manager view that contains R.id.tv_content; the first such
        // view wins.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            TextView content = view.findViewById(R.id.tv_content);
            if (content != null) {
                return content.getText().toString();
            }
        }
        return null;
    }

    /**
     * The app list rows on the screen, each "name | url".
     */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = activity.findViewById(R.id.lv_app);
        // isShown is checked on every pass, so a hidden list gives an empty result; only the child
        // rows that are laid out are read.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_app_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_app_url)).getText());
        }
        return rows;
    }

    protected String text(int id) {
        TextView view = activity.findViewById(id);
        // Returning null for an invisible or gone view lets tests assert that a text is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
