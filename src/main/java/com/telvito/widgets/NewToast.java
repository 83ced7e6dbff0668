/*
 * Keeps at most one NewEToast on screen and removes it DELAY (2000 ms) after it was shown. A new
 * show() first drops the pending cancel message and the current toast, so the timer restarts for
 * each message.
 */
package com.telvito.widgets;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;

import nbd.glassactive.BaseNbdActivity;

public class NewToast {
    private NewEToast mToast;
    private static final int DELAY = 2000;
    private static final int MSG_CANCEL = 1;
    /**
     * Bound to the looper of the thread that creates this object, hence the main-thread
     * requirement on show and dismiss.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancel();
        }
    };

    @MainThread
    public void show(BaseNbdActivity context, String msg) {
        if (mToast != null) {
            mHandler.removeMessages(MSG_CANCEL);
            cancel();
        }
        mToast = NewEToast.showToast(context, msg);
        if (mToast != null) {
            mHandler.sendEmptyMessageDelayed(MSG_CANCEL, DELAY);
        }
    }

    @MainThread
    public void dismiss() {
        if (mToast != null) {
            mHandler.removeMessages(MSG_CANCEL);
            cancel();
        }
    }

    private void cancel() {
        mToast.cancel();
        mToast = null;
    }

}
