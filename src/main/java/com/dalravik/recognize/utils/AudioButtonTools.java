/*
 * Plays a short confirmation beep on the music stream at half volume through one shared
 * ToneGenerator.
 */
package com.dalravik.recognize.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short confirmation sound played on each recognized word.
 */
public class AudioButtonTools {
    private static AudioButtonTools instance;
    private ToneGenerator toneGenerator;

    public static synchronized AudioButtonTools getInstance() {
        if (instance == null) {
            instance = new AudioButtonTools();
        }
        return instance;
    }

    /**
     * Must run before startButtonAudio, which uses the generator created here; calling it again
     * replaces the generator.
     */
    public void initeButtonAudio(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
    }

    public void startButtonAudio() {
        // Plays for 150 ms and returns without waiting for the tone to end.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }
}
