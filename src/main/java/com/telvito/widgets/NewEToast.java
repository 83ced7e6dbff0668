/*
 * Shows a message as a translucent, non-touchable, non-focusable view added straight to an
 * activity's WindowManager, centred near the bottom. The view appears as soon as the constructor
 * runs and stays until cancel() removes it; nothing here times it out, so callers such as NewToast
 * schedule the removal.
 */
package com.telvito.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import nbd.glassactive.AppData;
import nbd.glassactive.BaseNbdActivity;
import nbd.glassactive.R;

public class NewEToast {

    private WindowManager manger;
    private View contentView;
    private LayoutParams params;
    private Long time = 2000L;
    private boolean isShow = false;

    private NewEToast(Activity context, CharSequence msg) {
        manger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater flater = (LayoutInflater) AppData.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = flater.inflate(R.layout.item_toast_camera_phone, null, false);
        TextView textView = contentView.findViewById(R.id.tv_content);
        textView.setText(msg);
        params = new LayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;//整个背景透明
        params.windowAnimations = -1;
        params.setTitle("EToast2");
        params.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // 不可触摸、不获取焦点、保持屏幕常亮
        params.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // With bottom gravity, y lifts the view 100 pixels above the bottom edge.
        params.y = 100;
        manger.addView(contentView, params);
    }

    /**
     * Returns null and shows nothing when the activity's isVisible flag is false, so callers must
     * check the result.
     */
    public static NewEToast showToast(BaseNbdActivity context, String msg) {
        if (context.isVisible) {
            return new NewEToast(context, msg);
        }
        return null;
    }

    public void cancel() {

        try {
            // WindowManager throws IllegalArgumentException when the view is not attached; it is
            // swallowed so the references below are still cleared.
            manger.removeView(contentView);
        } catch (IllegalArgumentException e) {

        }
        contentView = null;
        manger = null;
    }
}
