/*
 * Process-wide settings: the application context, set in AppAplication.onCreate, the two server
 * endpoints, and the external-storage file where the raw activation reply is saved.
 */
package nbd.glassactive;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppData {
    public static Context context;
    public static String requestCommandsUrl= "http://app.service.example/home/f/sys/company/getAllPassword";
    public static String activeGlassUrl = "http://app.service.example/home/f/sys/company/activation";
    public static String saveConfigPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "glass_app_config.json";
}
