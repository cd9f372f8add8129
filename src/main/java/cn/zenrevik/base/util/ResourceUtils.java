package cn.zenrevik.base.util;

import android.content.Context;

public class ResourceUtils {

    /** The dimension resId in pixels. */
    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }
}
