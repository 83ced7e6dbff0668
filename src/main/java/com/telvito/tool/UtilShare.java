/*
 * Reads and writes key-value pairs in one private SharedPreferences file named by savaName, and
 * every setter commits synchronously. The getters default to "" for strings, true for booleans and
 * -1 for ints, so a missing key reads the same as a stored default.
 */
package com.telvito.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UtilShare {

	public static final String savaName = "active_info";

	public static String getInfo(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences(savaName, Context.MODE_PRIVATE);
		String result = preferences.getString(key, "");
		return result;
	}

	/**
	 * Defaults to true, so a key that was never set reads as enabled.
	 */
	public static boolean getBoolean(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences(savaName, Context.MODE_PRIVATE);
		boolean result = preferences.getBoolean(key, true);
		return result;
	}

	/**
	 * Never returns null: a missing key gives -1, and getInt throws ClassCastException if the key
	 * holds another type.
	 */
	public static Integer getInteger(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences(savaName, Context.MODE_PRIVATE);
		int result = preferences.getInt(key, -1);
		return result;
	}

	/**
	 * commit writes to storage before returning, so a value is persisted once this call ends.
	 */
	public static void setInfo(Context context , String key , boolean value){
		SharedPreferences preferences = context.getSharedPreferences(savaName,Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setInfo(Context context , String key , int value){
		SharedPreferences preferences = context.getSharedPreferences(savaName,Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setInfo(Context context , String key , String value){
		SharedPreferences preferences = context.getSharedPreferences(savaName,Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removes every key in this preferences file, and no other.
	 */
	public static void clearInfo(Context context){
		SharedPreferences preferences = context.getSharedPreferences(savaName,Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
}
