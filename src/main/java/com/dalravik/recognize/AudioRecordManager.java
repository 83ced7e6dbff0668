/*
 * Captures microphone audio for speech recognition through one shared recorder. startRecord opens
 * an AudioRecord and starts a named thread that reads 3200-byte chunks and passes a copy of each
 * to RecognizeUtils.writeData. stopRecord only clears audioRecord; the thread notices on its next
 * loop, then stops and releases its own recorder. Both calls are synchronized on the instance.
 */
package com.dalravik.recognize;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dalravik.recognize.utils.L;
import com.dalravik.recognize.utils.RecognizeUtils;

import java.util.Arrays;

/**
 * Records 16 kHz, mono, 16-bit PCM from the microphone and hands each chunk read to
 * RecognizeUtils.writeData, on a thread of its own.
 */
public class AudioRecordManager {
    private static final String TAG = "AudioRecordManager";
    private static final int SAMPLE_RATE = 16000;
    // 100 ms of audio, a whole fraction of PcmBuffer's piece.
    private static final int CHUNK_SIZE = 3200;
    private static AudioRecordManager instance;
    // The recorder in use; its thread reads until this no longer names it.
    private volatile AudioRecord audioRecord;

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public synchronized void startRecord() {
        // A second start while recording does nothing, so each recorder has exactly one reader
        // thread.
        if (audioRecord != null) {
            return;
        }
        // getMinBufferSize may be smaller than one chunk; taking the max keeps the internal buffer
        // at least 3200 bytes.
        int bufferSize = Math.max(CHUNK_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        // Set before the thread starts, so its identity check already holds on the first pass.
        audioRecord = record;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[CHUNK_SIZE];
                // Compares identity, not null: after stopRecord and a new startRecord, the old
                // thread sees a different recorder and ends.
                while (audioRecord == record) {
                    int read = record.read(buffer, 0, CHUNK_SIZE);
                    if (read > 0) {
                        // The buffer is reused on every read, so each chunk is copied and cut to
                        // the bytes actually read. A read of 0 bytes just loops again.
                        RecognizeUtils.getInstance().writeData(Arrays.copyOf(buffer, read));
                    } else if (read < 0) {
                        L.e(TAG, "read error " + read);
                        break;
                    }
                }
                record.stop();
                record.release();
            }
        }, TAG).start();
    }

    public synchronized void stopRecord() {
        // The reader thread ends once its current read returns, and stop and release happen on
        // that thread rather than here.
        audioRecord = null;
    }
}
