/*
 * Keeps one callback per request code in a static map until the activity reports the answer, so
 * the activity must forward onRequestPermissionsResult, and must call onDestroy to drop waiting
 * callbacks.
 */
package cn.zenrevik.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions: a request whose permissions are all granted succeeds at once; otherwise
 * the activity asks, and its onRequestPermissionsResult passes the answer here.
 */
public class Permission {

    /**
     * Keyed by request code; a second request with the same code before an answer replaces the
     * earlier callback.
     */
    private static final Map<Integer, SimpleCallback> pending = new HashMap<>();

    public static void request(Fragment fragment, int requestCode, String[] permissions, SimpleCallback callback) {
        Activity activity = fragment.requireActivity();
        // The first permission not yet granted triggers one system request for the whole array,
        // not just for the missing ones.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending.put(requestCode, callback);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // Reached when every permission is already granted, or when the array is empty, and
        // success comes at once.
        callback.onSuccess(requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SimpleCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty grantResults, as when the dialog is cancelled, counts as denied, and a single
        // denial among several fails the whole request.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onSuccess(requestCode);
        } else {
            callback.onFail(requestCode, permissions, grantResults);
        }
    }

    /** No request here goes through an activity result; nothing to do. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops every waiting callback, so any answer that arrives later finds none and is ignored.
     */
    public static void onDestroy(Activity activity) {
        pending.clear();
    }
}
