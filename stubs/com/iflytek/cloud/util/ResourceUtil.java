/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): only what RecognizeUtils calls.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public static final String ASR_RES_PATH = "asr_res_path";
    public static final String GRM_BUILD_PATH = "grm_build_path";

    public enum RESOURCE_TYPE { assets, res, path }

    /**
     * Only joins the type name and path, unlike the SDK, which resolves an actual resource
     * location.
     */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}
