/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): only what RecognizeUtils calls.
 */
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
