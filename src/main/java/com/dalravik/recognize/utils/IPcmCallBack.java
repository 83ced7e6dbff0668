/*
 * Receiver of fixed-size PCM pieces; PcmBuffer calls it once for each whole piece, while holding
 * its lock.
 */
package com.dalravik.recognize.utils;

public interface IPcmCallBack {
    void onGetVoiceData(byte[] data);
}
