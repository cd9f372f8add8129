package cn.zenrevik.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class NullableViewUtil {

    /** Sets the background of a view that may be null. */
    public static void setBackground(Drawable drawable, View view) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
