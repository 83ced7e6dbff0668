/*
 * Cuts an uneven stream of PCM writes into equal pieces for the callback. It holds the remainder
 * between calls in a ByteArrayOutputStream, under the instance lock.
 */
package com.dalravik.recognize.utils;

import java.io.ByteArrayOutputStream;

/**
 * Gathers PCM and hands it on in whole pieces of PIECE_SIZE bytes (one utterance window: 1 s of
 * 16 kHz, 16-bit, mono), keeping the rest for the next piece.
 */
public class PcmBuffer {
    public static final int PIECE_SIZE = 32000;
    private final IPcmCallBack callBack;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PcmBuffer(IPcmCallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void writePcmData(byte[] data) {
        buffer.write(data, 0, data.length);
        // While less than a piece is held, nothing is copied and the data just waits.
        if (buffer.size() < PIECE_SIZE) {
            return;
        }
        // E.g. 20000 bytes held plus 50000 written gives 70000. That makes two pieces, at offsets
        // 0 and 32000, and the last 6000 bytes are written back to wait.
        byte[] all = buffer.toByteArray();
        buffer.reset();
        int offset = 0;
        for (; all.length - offset >= PIECE_SIZE; offset += PIECE_SIZE) {
            byte[] piece = new byte[PIECE_SIZE];
            System.arraycopy(all, offset, piece, 0, PIECE_SIZE);
            // The callback runs on the writer's thread while the lock is held.
            callBack.onGetVoiceData(piece);
        }
        buffer.write(all, offset, all.length - offset);
    }
}
