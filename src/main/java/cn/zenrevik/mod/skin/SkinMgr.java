/*
 * Reads the deep mode flag from the settings on each call, and resolves colors and drawables by
 * resource id against the application context through ContextCompat.
 */
package cn.zenrevik.mod.skin;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cn.zenrevik.application.App;
import cn.zenrevik.base.config.ConfMgr;

/** The app's skin: deep (dark) mode is the setting "skin_deep_mode", on by default. */
public class SkinMgr {

    private static final SkinMgr instance = new SkinMgr();

    public static SkinMgr getInstance() {
        return instance;
    }

    /**
     * The value is not cached, so a change to the setting shows on the next call.
     */
    public boolean isDeepMode() {
        return ConfMgr.getBoolean("", "skin_deep_mode", true);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(App.getApplication(), resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getApplication(), resId);
    }
}
