/*
 * Thin wrappers that pass a tag and message straight to android.util.Log at info, debug or error
 * level.
 */
package cn.zenrevik.base.log;

import android.util.Log;

public class KwLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
