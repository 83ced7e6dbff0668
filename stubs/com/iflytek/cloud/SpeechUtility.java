/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): only what RecognizeUtils calls.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /**
     * Ignores context and params, unlike the SDK, which initialises itself from params.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
