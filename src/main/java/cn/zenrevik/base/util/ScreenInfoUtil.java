package cn.zenrevik.base.util;

import android.content.res.Configuration;

import cn.zenrevik.application.App;

public class ScreenInfoUtil {

    /** The rows of a horizontal grid: one for each 150 dp of screen height, at least one. */
    public static int getGridRowCount() {
        Configuration configuration = App.getApplication().getResources().getConfiguration();
        return Math.max(1, configuration.screenHeightDp / 150);
    }
}
