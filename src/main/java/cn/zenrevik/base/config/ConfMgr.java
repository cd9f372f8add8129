package cn.zenrevik.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenrevik.application.App;

/**
 * Settings in SharedPreferences. The first argument is the section, "" the default one; the last
 * argument of a setter asks to notify settings observers, which nothing here listens to.
 */
public class ConfMgr {

    private static SharedPreferences sp(String section) {
        String name = section == null || section.isEmpty() ? "kwmusiccar_config" : "kwmusiccar_config_" + section;
        return App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String section, String key, boolean def) {
        return sp(section).getBoolean(key, def);
    }

    public static String getString(String section, String key, String def) {
        return sp(section).getString(key, def);
    }

    public static int getInt(String section, String key, int def) {
        return sp(section).getInt(key, def);
    }

    public static void setBoolean(String section, String key, boolean value, boolean notify) {
        sp(section).edit().putBoolean(key, value).apply();
    }

    public static void setString(String section, String key, String value, boolean notify) {
        sp(section).edit().putString(key, value).apply();
    }

    public static void setInt(String section, String key, int value, boolean notify) {
        sp(section).edit().putInt(key, value).apply();
    }
}
