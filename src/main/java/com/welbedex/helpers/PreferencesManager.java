/*
 * Wraps one private SharedPreferences file, named from the package name plus ".PREF_NAME", behind
 * a process-wide singleton with typed get and set calls. Writes go through apply, so they reach
 * memory at once and disk in the background. String lists are stored flat: a count under the
 * prefix key and each element under the prefix followed by its index.
 */
package com.welbedex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PreferencesManager {

    /**
     * Created by the first getInstance call and kept afterwards; the context passed to later calls
     * is ignored.
     */
    private static PreferencesManager instance;
    private final SharedPreferences pref;

    public static final String SHOW_TUT = "showTutValue";

    public SharedPreferences getPref() {
        return pref;
    }

    private PreferencesManager(Context context) {
        pref = context.getSharedPreferences(context.getPackageName() + ".PREF_NAME", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build an instance.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public boolean isContain(String key) {
        return pref.contains(key);
    }

    public void setStringValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public void setLongValue(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Removes the entries of the previously stored list, using its saved count, before writing the
     * new count and elements, so a shorter list leaves no old indexed keys behind. Example: prefix
     * "tags" and ["a","b"] give tags=2, tags0=a, tags1=b.
     */
    public void setStringList(String keyPrefix, ArrayList<String> value) {
        SharedPreferences.Editor prefEditor = pref.edit();
        int length = pref.getInt(keyPrefix, 0);
        for (int i = 0; i < length; i++) {
            prefEditor.remove(keyPrefix + String.valueOf(i));
        }
        if (length == value.size()) {
            prefEditor.putInt(keyPrefix, 0);
        }
        prefEditor.apply();
        prefEditor.putInt(keyPrefix, value.size());
        for (int i = 0; i < value.size(); i++)
            prefEditor.putString(keyPrefix + String.valueOf(i), value.get(i));
        prefEditor.apply();
    }

    public ArrayList<String> getStringList(String keyPrefix) {
        ArrayList<String> value = new ArrayList<String>();
        // A missing count reads as 0 and yields an empty list, and a missing element reads as an
        // empty string.
        int length = pref.getInt(keyPrefix, 0);
        for (int i = 0; i < length; i++) {
            value.add( pref.getString(keyPrefix + String.valueOf(i), ""));
        }
        return value;
    }


}
