/*
 * Wraps Android SharedPreferences in static helpers that open a named private preferences file and
 * then write one string, boolean or int value, or read one back with a default. Every write uses
 * commit, so the value is stored synchronously before the call returns. The staff helpers use a
 * fixed file and key instead of ones the caller supplies.
 */
package com.galronor.runner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressWarnings("deprecation")
public class SharedPreUtils {

	public static void setSharePre(Context context,String fileName,String sharePreKey,String sharePreValue) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(sharePreKey, sharePreValue);
		editor.commit();
	}
	
	public static void setBooleanSharePre(Context context,String fileName,String sharePreKey,boolean sharePreValue) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(sharePreKey, sharePreValue);
		editor.commit();
	}
	
	public static void setSharePre(Context context,String fileName,String sharePreKey,int sharePreValue) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(sharePreKey, sharePreValue);
		editor.commit();
	}

	/**
	 * Returns an empty string rather than null when the key is absent; the boolean and int getters
	 * likewise default to false and 0.
	 */
	public static String getStrSharePre(Context context,String fileName,String sharePreKey) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		return sp.getString(sharePreKey, "");
	}
	
	public static boolean getBooleanSharePre(Context context,String fileName,String sharePreKey) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		return sp.getBoolean(sharePreKey, false);
	}
	
	public static int getIntSharePre(Context context,String fileName,String sharePreKey) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		return sp.getInt(sharePreKey, 0);
	}

	/**
	 * Removes only the given key and returns the result of commit, which is true when the write
	 * succeeded.
	 */
	public static boolean clearSharePre(Context context,String fileName,String sharePreName) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(sharePreName);
		return editor.commit();
	}

	/**
	 * Empties the whole file rather than a single key.
	 */
	public static boolean clearSharePre(Context context,String fileName) {

		SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		return editor.clear().commit();
	}
	
	public static void setStaffInfo(Context context, String staffId) {
		SharedPreferences perf = context.getSharedPreferences("kku_llq", Context.MODE_PRIVATE);
		Editor editor = perf.edit();
		editor.putString("staff", staffId);
		editor.commit();
	}
	
	/**
	 * Unlike getStrSharePre, returns null when no staff id has been stored.
	 */
	public static String getStaffInfo(Context context) {
		return context.getSharedPreferences("kku_llq", Context.MODE_PRIVATE).getString("staff", null);
	}
	
	
}
