/*
 * Calls the static helper classes directly under Robolectric, without launching an activity. It
 * covers UtilFile on a temporary folder, UtilMemory with shadowed disk and memory figures,
 * UtilShare defaults and overwrites, and UtilApp lookups by label and by package.
 */
package nbd.glassactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.telvito.tool.UtilApp;
import com.telvito.tool.UtilFile;
import com.telvito.tool.UtilMemory;
import com.telvito.tool.UtilShare;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void helpersOfferedToCallers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // A nested directory makes the copyFolder call below copy recursively.
        File dir = folder.newFolder("config");
        new File(dir, "sub").mkdir();
        String file = new File(dir, "sub/app.json").getPath();
        // For a file that does not exist yet, the result is false and null rather than an
        // exception.
        assertFalse(UtilFile.isExitFile(file));
        assertNull(UtilFile.readLineFromFile(file));
        UtilFile.saveStrToFile("第一行\n第二行", file);
        assertTrue(UtilFile.isExitFile(file));
        // Only the first line of a two-line file is returned.
        assertEquals("第一行", UtilFile.readLineFromFile(file));
        // Saving again replaces the content, and the copy below shows the new single line.
        UtilFile.saveStrToFile("新", file);
        File copy = new File(folder.getRoot(), "copy");
        UtilFile.copyFolder(dir, copy);
        assertEquals("新", UtilFile.readLineFromFile(new File(copy, "sub/app.json").getPath()));

        // The figures are 100 total, 20 free and 10 available blocks, so the expected size is the
        // available count times BLOCK_SIZE, not the free count.
        ShadowStatFs.registerStats(dir, 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, UtilMemory.getFreeSize(dir.getPath()));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3,000,000,000 total minus a 100,000,000 threshold gives the expected 2,900,000,000.
        memory.totalMem = 3_000_000_000L;
        memory.threshold = 100_000_000L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(2_900_000_000L, UtilMemory.getTotalRemainsMemoryCount(context));

        // Defaults for keys never set are the empty string, true and -1.
        assertEquals("", UtilShare.getInfo(context, "word"));
        assertTrue(UtilShare.getBoolean(context, "flag"));
        assertEquals(-1, (int) UtilShare.getInteger(context, "count"));
        UtilShare.setInfo(context, "word", "返回");
        UtilShare.setInfo(context, "flag", false);
        UtilShare.setInfo(context, "count", 3);
        assertEquals("返回", UtilShare.getInfo(context, "word"));
        assertFalse(UtilShare.getBoolean(context, "flag"));
        assertEquals(3, (int) UtilShare.getInteger(context, "count"));
        // clearInfo removes every key, so the word goes back to its default.
        UtilShare.clearInfo(context);
        assertEquals("", UtilShare.getInfo(context, "word"));

        // Not launchable, since only the lookups are tested. An unknown label or package gives
        // null.
        AppHarness.installApp("巡检助手", "com.example.inspect", false);
        assertEquals("com.example.inspect", UtilApp.queryPackageName(context, "巡检助手"));
        assertEquals("巡检助手", UtilApp.queryAppName(context, "com.example.inspect"));
        assertNull(UtilApp.queryPackageName(context, "培训课堂"));
        assertNull(UtilApp.queryAppName(context, "com.example.none"));
    }
}
