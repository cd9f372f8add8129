/*
 * Judges connectivity only from the active network; a missing ConnectivityManager and a missing
 * active network both read as not available.
 */
package cn.zenrevik.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenrevik.application.App;

public class NetworkStateUtil {

    /** Whether there is an active, connected network. */
    public static boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
