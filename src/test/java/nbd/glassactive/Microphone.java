/*
 * Supplies ShadowAudioRecord reads for the tests. say may run on the test thread while reads run
 * on the app's recorder thread, which is why the queue is concurrent.
 */
package nbd.glassactive;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone under Robolectric's ShadowAudioRecord: each word said comes once as its UTF-8
 * bytes, silence (zero bytes) otherwise, at about real time (16 kHz, 16-bit, mono).
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    /**
     * 16000 samples per second × 2 bytes ÷ 1000 ms.
     */
    private static final int BYTES_PER_MS = 32;
    private final Queue<byte[]> words = new ConcurrentLinkedQueue<>();

    public void say(String word) {
        words.add(word.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        try {
            // A 3200-byte read sleeps 100 ms, which paces reads like a real device.
            Thread.sleep(sizeInBytes / BYTES_PER_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still returns data.
            Thread.currentThread().interrupt();
        }
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        byte[] word = words.poll();
        if (word != null) {
            // At most one word goes into each read, cut to the read size, and the rest of the
            // buffer stays zero. The full size is always reported as read.
            System.arraycopy(word, 0, audioData, offsetInBytes, Math.min(word.length, sizeInBytes));
        }
        return sizeInBytes;
    }
}
