/*
 * Writes login and other events as info lines under one shared tag.
 */
package cn.zenrevik.base.log.sevicelevel;

import android.util.Log;

import cn.zenrevik.base.log.sevicelevel.bean.LoginLog;

/** Service-level events, one log line each. */
public class ServiceLogUtils {

    private static final String TAG = "ServiceLog";

    public static void sendLoginLog(LoginLog.LogType type, String msg) {
        Log.i(TAG, type + " " + msg);
    }

    /**
     * The event is written before the path, the reverse of the argument order.
     */
    public static void sendEvent(String path, String event) {
        Log.i(TAG, event + " " + path);
    }
}
