/*
 * Reads and writes ints in the app's default SharedPreferences. apply updates the in-memory value
 * at once and writes to disk in the background.
 */
package net.garnovan.common.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
