/*
 * Static shortcuts to android.util.Log at debug, warn and error level; the Throwable overload logs
 * the exception's text as the message.
 */
package cn.zenrevik.base.log;

import android.util.Log;

public class LogMgr {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
