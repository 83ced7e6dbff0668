/*
 * Maps between an app's display label and its package name by scanning every installed application
 * reported by PackageManager. Both methods return the first match in list order, and null when
 * nothing matches.
 */
package com.telvito.tool;

import java.util.List;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class UtilApp {
	
	/**
	 * Labels are not unique, so when two apps share a label, the one listed first wins. The
	 * comparison is exact and case-sensitive.
	 */
	public static String queryPackageName(Context context , String appName){
		  final PackageManager packageManager = context.getPackageManager();
		  //获取手机内所有应用
		  List<ApplicationInfo> paklist = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		  for (int i = 0; i < paklist.size(); i++) {
		   ApplicationInfo info = paklist.get(i);
		   CharSequence  appCharSequence = info.loadLabel(packageManager).toString();
		   if(null !=  appCharSequence){
			   if(appName.equals(appCharSequence.toString())){
				   
				   return info.packageName;
			   }
		   }
		   
		   
		  }
		return null;
	}

	/**
	 * The label is loaded for every app before its package name is compared, so the cost is one
	 * label load per app up to the match.
	 */
	public static String queryAppName(Context context , String packageName){
		final PackageManager packageManager = context.getPackageManager();
		  //获取手机内所有应用
		  List<ApplicationInfo> paklist = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		  for (int i = 0; i < paklist.size(); i++) {
		   ApplicationInfo info = paklist.get(i);
		   CharSequence  appCharSequence = info.loadLabel(packageManager).toString();
		  
			   
			   if(info.packageName.equals(packageName)){
				   
				   return appCharSequence.toString();
			   }
		   
		   
		   
		  }
		return null;
	}
}
