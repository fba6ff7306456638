package net.video.trimmer.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class PMSharedPrefUtil {
	/** The output folder used while the "folder" setting is unset. */
	public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/VideoConverter";

	public static String getSetting(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setSetting(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
}
