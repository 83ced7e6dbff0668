/*
 * Stores the application context in AppData before any screen starts, then initialises the toast
 * and button-sound helpers.
 */
package nbd.glassactive;

import com.dalravik.recognize.utils.AudioButtonTools;
import com.telvito.tool.UtilToast;

public class AppAplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppData.context = this;
        UtilToast.initToast();
        AudioButtonTools.getInstance().initeButtonAudio(this);
    }
}
