/*
 * Requests runtime permissions one at a time from an Activity and reports the overall outcome
 * through a listener. applyPermissions walks the model array, requests the first missing
 * permission and returns. The host Activity must forward onRequestPermissionsResult and
 * onActivityResult here; these either run applyPermissions again for the next missing permission,
 * show a rationale dialog, or send the user to the app's settings screen. mPermissionModels is the
 * shared state for all of this, so it must be set before any other method runs. The listener hears
 * onAfterApplyAllPermission once every model is granted, or onAfterDenyAllPermission when the user
 * cancels or comes back from settings with a permission still missing.
 */
package com.telvito.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionHelper {

	private static final String TAG = "PermissionHelper";
	/**
	 * Request code for the settings screen, so that onActivityResult can tell that return apart
	 * from other activity results.
	 */
	private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 12345;
	
	/**
	 * Request codes are echoed back in onRequestPermissionsResult, where they are used to find the
	 * model when the system reports no permission name.
	 */
	private static final int READ_PHONE_STATE_CODE = 101;	//读电话状态
	private static final int WRITE_EXTERNAL_STORAGE_CODE = 102;	//写SD卡存储权限
	private static final int READ_EXTERNAL_STORAGE_CODE = 103;	//读SD卡存储权限
	private static final int CAMERA_CODE = 104;				//照相权限
	private static final int FINE_LOCATION_CODE = 105;		//定位权限
	private static final int COARSE_LOCATION_CODE = 106;	//定位权限
	private static final int PHONE_STATE_CODE = 107;		//打电话的权限
	/**
	 * 申请所有需要的权限。
	 * 在mPermissionModels1数组中列出
	 */
	public static PermissionModel[] mPermissionModels1 = {
		new PermissionModel("麦克风", android.Manifest.permission.RECORD_AUDIO, "我们需要您的麦克风", CAMERA_CODE),
		new PermissionModel("存储空间", android.Manifest.permission.READ_EXTERNAL_STORAGE, "读取缓存", READ_EXTERNAL_STORAGE_CODE),
		new PermissionModel("存储空间", android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", WRITE_EXTERNAL_STORAGE_CODE),
	};

	/**
	 * Models being applied, requested in array order; set by applyPermissions(PermissionModel[])
	 * and iterated by the no-argument methods, so it must be non-null before they run.
	 */
	public	PermissionModel[] mPermissionModels;
	private OnApplyPermissionListener mOnApplyPermissionListener;
	/**
	 * Used for permission checks, requests, dialogs and starting the settings screen; this
	 * Activity receives the system callbacks that must be forwarded here.
	 */
	private Activity mActivity;
	
	public PermissionHelper(Activity activity) {
		mActivity = activity;
	}
	
	public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
		mOnApplyPermissionListener = listener;
	}
	
	public void  applyPermissions(PermissionModel[] permissionModels) {
		mPermissionModels= permissionModels;
		applyPermissions();
	}
	
	/**
	 * Asks for one permission per pass. For example, with three models where the first is granted
	 * and the second is not, this pass requests only the second, and the third waits for the pass
	 * started by the result callback. When nothing is missing the listener is told that all are
	 * granted. Any Throwable is logged, and the listener is then not called.
	 */
	public void applyPermissions() {
		try {
			for (PermissionModel permissionModel : mPermissionModels) {
				if (ContextCompat.checkSelfPermission(mActivity, 
						permissionModel.permission) 
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mActivity, new String[]{permissionModel.permission}, permissionModel.requestCode);
					// Returning here keeps it to one system dialog at a time.
					return;
				}
			}
			if (mOnApplyPermissionListener != null)
				mOnApplyPermissionListener.onAfterApplyAllPermission();
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 在需要权限申请的Activity中重写Activity的 onRequestPermissionsResult 方法
	 */
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Denial path. Only index 0 is checked because each request carries a single permission.
		if (grantResults == null || grantResults.length == 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			// An interrupted request reports no permission, so it is found by its request code.
			if (permissions == null || permissions.length == 0) {
				// The loop does not break, so if two models share a request code, the last one
				// wins.
				for (PermissionModel model : mPermissionModels) {
					if (model.requestCode == requestCode)
						permissions = new String[]{model.permission};
				}
			}
			// If no model matched the request code, no dialog is shown and the listener is not
			// called, so the flow stops here.
			if (permissions != null && permissions.length > 0) {
				//判断是否勾选禁止后不再询问
				boolean isFirstShowPermission = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0]);
				// The rationale dialog's button runs applyPermissions again, which asks for the
				// first permission that is still missing.
				if (isFirstShowPermission) {
					AlertDialog.Builder builder = new AlertDialog
							.Builder(mActivity)
							.setTitle("权限申请")
							.setMessage(findPermissionExplain(permissions[0]))
							.setPositiveButton("确定", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									applyPermissions();
								}
							});
					// Not cancelable, so the user must press a button; dismissing it another way
					// would leave the flow with no callback.
					builder.setCancelable(false);
					builder.show();
				} else {
					// Permanent denial: the user is pointed at the settings screen, with the
					// permission's display name taken from findPermissionName.
					AlertDialog.Builder builder = new AlertDialog
							.Builder(mActivity)
							.setTitle("权限申请")
							.setMessage("请在打开的窗口的权限中开启" + findPermissionName(permissions[0]) + "权限，以正常使用本应用")
							.setPositiveButton("去设置", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The return from settings arrives in onActivityResult with
									// REQUEST_OPEN_APPLICATION_SETTINGS_CODE.
									openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
								}
							}).setNegativeButton("取消", new OnClickListener() {		
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reports the denied permission's request code, for example
									// 103 for storage read.
									if (mOnApplyPermissionListener != null)
										mOnApplyPermissionListener.onAfterDenyAllPermission(requestCode);
								}
							});
					builder.setCancelable(false);
					builder.show();					
				}
			}
			// Keeps the denial path from falling through to the granted handling below.
			return;
		}
		// After a grant, either finish or start the next pass for the next missing permission.
		if (isAllRequestedPermissionGranted()) {
			if (mOnApplyPermissionListener != null)
				mOnApplyPermissionListener.onAfterApplyAllPermission();
		} else 
			applyPermissions();
	}
	 /**
     * 重写Activity的 onActivityResult 方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Re-checks every model, because the user may have changed several toggles in settings.
    	if (requestCode == REQUEST_OPEN_APPLICATION_SETTINGS_CODE) {
    		if (isAllRequestedPermissionGranted()) {
    			if (mOnApplyPermissionListener != null)
    				mOnApplyPermissionListener.onAfterApplyAllPermission();
    		} else if (mOnApplyPermissionListener != null)
                mOnApplyPermissionListener.onAfterDenyAllPermission(requestCode);		
    	}
    }

	/**
	 * An empty array yields true.
	 */
	public boolean isAllRequestedPermissionGranted() {
		for (PermissionModel permissionModel : mPermissionModels) {
			if (ContextCompat.checkSelfPermission(mActivity, permissionModel.permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens the app-details settings page for this package. It returns false and logs the error if
	 * the activity cannot be started.
	 */
	private boolean openApplicationSettings(int requestCode) {
		try {
			Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.setData(Uri.parse("package:" + mActivity.getPackageName()));
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			mActivity.startActivityForResult(localIntent, requestCode);
			return true;
		} catch (Throwable localThrowable) {
			Log.e(TAG, "", localThrowable);
			return false;
		}	
	}
	
	/**
	 * Returns the first matching model's explanation text, or null when nothing matches or no
	 * array is set.
	 */
	private String findPermissionExplain(String permission) {
		if (mPermissionModels != null) {
			for (PermissionModel model : mPermissionModels) {
				if (model != null && model.permission != null && model.permission.equals(permission))
					return model.explain;
			}
		}
		return null;
	}
	
	private String findPermissionName(String permission) {
		if (mPermissionModels != null) {
			for (PermissionModel model : mPermissionModels) {
				if (model != null && model.permission != null && model.permission.equals(permission))
					return model.name;
			}
		}
		return null;
	}
	
	/**
	 * onAfterDenyAllPermission receives either the denied permission's request code or
	 * REQUEST_OPEN_APPLICATION_SETTINGS_CODE when the user comes back from settings.
	 */
	public interface OnApplyPermissionListener {
		/**
		 * 当将所有的权限均申请成功后被触发
		 */
		void onAfterApplyAllPermission();
		
		/**
		 * 只要有一个权限申请被拒绝就会触发
		 */
		void onAfterDenyAllPermission(int requestCode);
	}
}
