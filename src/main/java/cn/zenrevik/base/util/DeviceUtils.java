package cn.zenrevik.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.zenrevik.base.config.ConfMgr;

import java.util.UUID;

public class DeviceUtils {

    /** Pixels of the screen, set by init. */
    public static int screenArea;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenArea = metrics.widthPixels * metrics.heightPixels;
    }

    /** This install's device id, made once and kept in the settings. */
    public static String getDeviceId() {
        String id = ConfMgr.getString("", "device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            ConfMgr.setString("", "device_id", id, false);
        }
        return id;
    }
}
