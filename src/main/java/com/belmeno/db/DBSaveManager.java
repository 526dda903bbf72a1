/*
 * Static wrapper around one SharedPreferences file and one shared Editor.
 * initializeSharedPreferences must run before any other call: until then both fields are null, and
 * every save, fetch or clear throws NullPointerException. Each save puts one value and commits
 * synchronously, so the value is written when the call returns.
 */
package com.belmeno.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DBSaveManager {
	private static SharedPreferences app_preferences;
	private static SharedPreferences.Editor editor;

	public static void initializeSharedPreferences(Activity applicationContext) {
		// Only the first call opens the file; later calls with other activities keep the first
		// instance.
		if (app_preferences == null) {
			app_preferences = applicationContext.getSharedPreferences(
					"st_barth_prefs", Context.MODE_PRIVATE);
			// This single editor is reused for every later write in the app.
			editor = app_preferences.edit();
		}
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		return editor;
	}

	public static SharedPreferences getSharedPreferences() {
		return app_preferences;
	}

	public static void clearPrefernces() {
		// Clear then commit removes every key in the file, including both placemark id lists.
		editor.clear();
		editor.commit();
	}

	public static void saveString(String key, String data) {

		editor.putString(key, data);

		editor.commit();
	}

	public static void saveBoolean(String key, boolean on) {

		editor.putBoolean(key, on);

		editor.commit();
	}

	public static void saveInt(String key, int value) {

		editor.putInt(key, value);

		editor.commit();
	}

	public static int fetchInt(String key, int defaultValue) {
		return app_preferences.getInt(key, defaultValue);
	}

	public static boolean fetchBoolean(String key) {
		return fetchBoolean(key, false);
	}

	public static boolean fetchBoolean(String key, boolean defVal) {
		return app_preferences.getBoolean(key, defVal);
	}

	public static String fetchString(String key) {
		// Defaults to null, so a missing key returns null rather than an empty string.
		return fetchString(key, null);
	}

	public static String fetchString(String key, String defVal) {
		return app_preferences.getString(key, defVal);
	}

	public static String fetchString_list(String key, String defVal) {
		// Identical to fetchString(key, defVal).
		return app_preferences.getString(key, defVal);
	}
}
