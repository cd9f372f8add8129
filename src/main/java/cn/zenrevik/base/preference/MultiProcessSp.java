/*
 * Stores booleans in a private preferences file named by the caller, written in the background
 * with apply.
 */
package cn.zenrevik.base.preference;

import android.content.Context;

import cn.zenrevik.application.App;

/** Flags kept in a named preferences file. */
public class MultiProcessSp {

    /**
     * The notify flag is ignored, so this behaves exactly like the three-argument form.
     */
    public static void putBoolean(String file, String key, boolean value, boolean notify) {
        putBoolean(file, key, value);
    }

    public static void putBoolean(String file, String key, boolean value) {
        App.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
