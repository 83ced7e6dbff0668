/*
 * Base activity that tracks its own visibility in isVisible and registers itself as the
 * application's current top activity on each resume. The cast in onResume requires the application
 * to be a BaseApplication.
 */
package nbd.glassactive;

import android.app.Activity;

import com.telvito.tool.PermissionHelper;

public class BaseNbdActivity extends Activity {
    public boolean isVisible = false;
    protected PermissionHelper mPermissionHelper = new PermissionHelper(this);

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        ((BaseApplication) getApplication()).setCurrentTopActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }
}
