/*
 * Turns the speech engine's JSON grammar result into the recognized text by joining the first
 * candidate word of each slot, using one static buffer that is reset on every parse.
 */
package com.dalravik.recognize.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech engine's grammar results.
 */
public class JsonParser {
    /**
     * Shared by all calls. parseGrammarResult clears it first and holds the class lock, so two
     * results never mix.
     */
    private static StringBuffer works;

    /**
     * Sets up the buffer the words are built in; call before parsing.
     */
    public static void initeWoks() {
        works = new StringBuffer();
    }

    /**
     * The best candidate ("w" of the first "cw") of each slot ("ws"), joined; "" when none.
     */
    public static synchronized String parseGrammarResult(String json) {
        works.setLength(0);
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates.length() > 0) {
                    // Only the first candidate counts, whatever its score; a slot with an empty
                    // "cw" adds nothing.
                    works.append(candidates.getJSONObject(0).getString("w"));
                }
            }
        } catch (JSONException e) {
            // Reached on malformed JSON or a missing key; the words appended before that point are
            // still returned.
            e.printStackTrace();
        }
        return works.toString();
    }
}
