package cn.zenrevik.base.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /** Empties Glide's disk cache; call it off the main thread. */
    public static void clearCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
