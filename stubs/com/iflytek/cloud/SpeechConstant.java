/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): only what RecognizeUtils calls.
 */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_LOCAL = "local";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String RESULT_TYPE = "result_type";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String LOCAL_GRAMMAR = "local_grammar";
}
