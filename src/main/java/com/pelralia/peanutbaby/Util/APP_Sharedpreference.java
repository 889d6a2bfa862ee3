/*
 * Saves and reads strings in one SharedPreferences file, named by the shared_preferences_name
 * resource. Each call reopens that file into the shared static sp, and writes use apply so the
 * caller does not wait on disk.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralia.peanutbaby.R;

public class APP_Sharedpreference {
	
	static SharedPreferences sp;
	static SharedPreferences.Editor editor;
	
	public static void saveSharedpreferences(Context context,String name,String value) {
		sp = context.getSharedPreferences(context.getString(R.string.shared_preferences_name), Context.MODE_APPEND); 
		editor = sp.edit();
		editor.putString(name, value);
		editor.apply();
	}
	
	/**
	 * Returns def when the key was never saved, so CMDUtil treats a missing initiativelyExit as
	 * "true".
	 */
	public static String getSharedpreferences(Context context,String key,String def) {
		sp = context.getSharedPreferences(context.getString(R.string.shared_preferences_name), Context.MODE_APPEND); 
		return sp.getString(key,def);	
	}
	
}
