package cn.zenrevik.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.zenrevik.base.config.ConfMgr;

public class ExDeviceUtils {

    /** Whether the app hides the status bar (setting "full_screen", default false). */
    public static boolean isFullScreen() {
        return ConfMgr.getBoolean("", "full_screen", false);
    }

    /** Whether the screen is taller than wide: by its size when bySize, else by its orientation. */
    public static boolean isVerticalScreen(boolean bySize, Context context) {
        if (bySize) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.heightPixels > metrics.widthPixels;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
