package cn.zenrevik.base.util;

import cn.zenrevik.application.App;

public class ScreenUtility {

    /** dip in pixels on this screen. */
    public static int dipToPx(int dip) {
        return (int) (dip * App.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }
}
