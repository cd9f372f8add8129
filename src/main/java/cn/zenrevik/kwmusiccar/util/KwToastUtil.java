/*
 * Shows short toasts on the application context.
 */
package cn.zenrevik.kwmusiccar.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.zenrevik.application.App;

public class KwToastUtil {

    public static void show(String text) {
        Toast.makeText(App.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the toast from any thread. */
    public static void showFromBackground(final String text) {
        // Posts to the main looper, because a Toast must be shown from a thread that has a Looper.
        new Handler(Looper.getMainLooper()).post(() -> show(text));
    }
}
