/*
 * Thin static wrappers over the app's default SharedPreferences, fetched again on each call from
 * StApplication's context. Reads hand the caller's default through; writes use apply, which
 * updates memory at once and writes to disk in the background, so a read right after a put already
 * sees the new value.
 */
package android.seattletimes.com.seattletimesmobile.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.seattletimes.com.seattletimesmobile.StApplication;

import java.util.Set;

public class PreferenceUtils {

    public static boolean contains(String key) {
        return PreferenceManager.getDefaultSharedPreferences(StApplication.getContext())
                .contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(StApplication.getContext())
                .getBoolean(key, defValue);
    }

    public static long getLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(StApplication.getContext())
                .getLong(key, defaultValue);
    }

    /**
     * Returns null, not an empty set, when the key is absent; the set returned is the one the
     * preferences hold, so callers copy it before changing it, as ReadingListHelper.getReadingList
     * does.
     */
    public static Set<String> getStringSet(String key) {
        return PreferenceManager.getDefaultSharedPreferences(StApplication.getContext())
                .getStringSet(key, null);
    }

    public static void putLong(String key, long value) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(StApplication.getContext());
        SharedPreferences.Editor editor = pm.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringSet(String key, Set<String> value) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(StApplication.getContext());
        SharedPreferences.Editor editor = pm.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }
}
