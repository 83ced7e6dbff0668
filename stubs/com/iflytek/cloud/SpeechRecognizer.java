/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): only what RecognizeUtils calls.
 * There is no speech model: the audio written in one listening session, zero bytes dropped, is read as
 * UTF-8 text, and stopListening reports it through onResult as a grammar result when it is one of the
 * current words (the last updateLexicon content, one word a line), else through onError 20005.
 * onInit, onBuildFinish and onLexiconUpdated arrive later on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static final int ERROR_NO_MATCH = 20005;
    private static final int ERROR_NOT_LISTENING = 21004;
    private static final int ERROR_NO_GRAMMAR = 23003;
    private static final Pattern GRAMMAR_NAME = Pattern.compile("!grammar\\s+(\\w+)\\s*;");

    private final Map<String, String> params = new HashMap<>();
    private final Set<String> words = new HashSet<>();
    private String grammar;
    private ByteArrayOutputStream session;
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return new SpeechRecognizer();
    }

    private static void onMainThread(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public synchronized boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Keeps only the name after !grammar and ignores type, unlike the SDK, which compiles the
     * grammar content for recognition.
     */
    public synchronized int buildGrammar(String type, String content, final GrammarListener listener) {
        Matcher matcher = GRAMMAR_NAME.matcher(content == null ? "" : content);
        final String name = matcher.find() ? matcher.group(1) : null;
        grammar = name;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onBuildFinish(name, name == null ? new SpeechError(ERROR_NO_GRAMMAR) : null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public synchronized int updateLexicon(final String name, String content, final LexiconListener listener) {
        words.clear();
        for (String word : content.split("\n")) {
            if (!word.trim().isEmpty()) {
                words.add(word.trim());
            }
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLexiconUpdated(name, null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public synchronized boolean isListening() {
        return session != null;
    }

    /**
     * Opens a session on the built grammar named by LOCAL_GRAMMAR.
     */
    public synchronized int startListening(RecognizerListener listener) {
        if (grammar == null || !grammar.equals(params.get(SpeechConstant.LOCAL_GRAMMAR))) {
            return ERROR_NO_GRAMMAR;
        }
        this.listener = listener;
        // No listener call comes during a session: onBeginOfSpeech, onVolumeChanged and
        // onEndOfSpeech never fire here, unlike the SDK, which reports them while it listens.
        session = new ByteArrayOutputStream();
        return ErrorCode.SUCCESS;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (session == null) {
            return ERROR_NOT_LISTENING;
        }
        for (int i = offset; i < offset + length; i++) {
            if (data[i] != 0) {
                session.write(data[i]);
            }
        }
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopListening() {
        if (session == null) {
            return;
        }
        String text = new String(session.toByteArray(), StandardCharsets.UTF_8).trim();
        session = null;
        if (!words.contains(text)) {
            listener.onError(new SpeechError(ERROR_NO_MATCH));
            return;
        }
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 100);
            JSONObject slot = new JSONObject().put("slot", "<contact>").put("cw", new JSONArray().put(word));
            // The score is always 100 and the slot always <contact>, whatever word matched, unlike
            // the SDK, which reports its measured confidence and the grammar's own slot.
            JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(slot));
            listener.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(ERROR_NO_MATCH));
        }
    }

    public synchronized void cancel() {
        session = null;
    }

    public synchronized boolean destroy() {
        session = null;
        words.clear();
        return true;
    }
}
