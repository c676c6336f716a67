/*
 * Wraps the application's default SharedPreferences in one lazily created shared instance. Each
 * save method puts a value through the same editor and commits it at once. Getters return false, 0
 * or "" when a key is missing.
 */
package com.fenvero.jsgnsmrz.LockView.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvero.jsgnsmrz.MyApplication;

public class SharedPreferencesUtil {

    private SharedPreferences prefer;
    /**
     * Created once and reused by every save; commit writes synchronously, so a value is stored
     * before the save method returns.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtil() {
        prefer = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        editor = prefer.edit();
    }

    public SharedPreferences getPrefer() {
        return prefer;
    }

    private static SharedPreferencesUtil instance = null;

    public static SharedPreferencesUtil getInstance() {
        // Checks again inside the lock so that two threads racing past the first check still
        // create only one instance.
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    public void saveString(String key, String str) {
        editor.putString(key, str);
        editor.commit();
    }

    public void saveInt(String key, int num) {
        editor.putInt(key, num);
        editor.commit();
    }

    public void saveBoolean(String key, Boolean bool) {
        editor.putBoolean(key, bool);
        editor.commit();
    }

    public Boolean getBoolean(String key) {
        return prefer.getBoolean(key, false);
    }

    /**
     * Lets callers choose the value returned for a missing key, unlike the one-argument form,
     * which returns false.
     */
    public Boolean getBoolean(String key, boolean def) {
        return prefer.getBoolean(key, def);
    }

    public int getInt(String key) {
        return prefer.getInt(key, 0);
    }

    public String getString(String key) {
        // A missing key and a key saved as "" both read as "", as with the "tk" value cleared on
        // the forget path.
        return prefer.getString(key, "");
    }
}
