/*
 * Application class that remembers the last BaseNbdActivity to resume. The setter is
 * package-private, so only code in nbd.glassactive updates it, and pausing never clears it.
 */
package nbd.glassactive;

import android.app.Application;

public class BaseApplication extends Application {
    private BaseNbdActivity currentTopActivity;

    public BaseNbdActivity getCurrentTopActivity() {
        return currentTopActivity;
    }

    void setCurrentTopActivity(BaseNbdActivity activity) {
        currentTopActivity = activity;
    }
}
