/*
 * Shows toasts through one shared NewToast. initToast must run before any showToast, because the
 * show methods use mNewToast directly. The no-activity overload finds the current top activity by
 * casting AppData.context to BaseApplication.
 */
package com.telvito.tool;

import android.text.TextUtils;

import com.telvito.widgets.NewToast;

import nbd.glassactive.AppData;
import nbd.glassactive.BaseApplication;
import nbd.glassactive.BaseNbdActivity;

public class UtilToast {
	

	private static NewToast mNewToast;
	public static void initToast() {
		if (mNewToast == null) {
			mNewToast = new NewToast();
		}
	}

	public static void showToast(String content){
        if(AppData.context == null) return;
		// The toast is shown only while the top activity reports isVisible; otherwise it is
		// dropped.
		if (((BaseApplication)AppData.context).getCurrentTopActivity().isVisible) {
			mNewToast.show(((BaseApplication)AppData.context)
					.getCurrentTopActivity(), content);
		}
	}

	public static void dismissToast() {
		if (mNewToast != null) {
			mNewToast.dismiss();
		}
	}
    public static void showToast(BaseNbdActivity topActivity,String content)
    {

        // Null or empty text, or a null activity, is ignored.
        if(TextUtils.isEmpty(content))return;
        if(topActivity==null) return;
        mNewToast.show(topActivity,content);
    }
    public static void showToast(BaseNbdActivity topActivity,int resid)
    {
        // The resource string is resolved through AppData.context.
        showToast(topActivity,AppData.context.getResources().getString(resid));
    }

}
