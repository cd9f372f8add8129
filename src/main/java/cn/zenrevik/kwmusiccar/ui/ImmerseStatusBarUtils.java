/*
 * Makes an activity draw its content under a transparent status bar.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class ImmerseStatusBarUtils {

    /** Lays the page out under a transparent status bar. */
    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content reach under the status bar, and LAYOUT_STABLE keeps
        // the insets steady as the system bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
