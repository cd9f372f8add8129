package cn.zenrevik.base.util;

import android.net.Uri;

import cn.zenrevik.application.App;
import cn.zenrevik.base.config.ConfMgr;

/**
 * Addresses of the sign-in and billing server. The base address is a setting: "signin_server",
 * or "signin_server_debug" when the debug server is chosen. There is no built-in address.
 */
public class UrlManagerUtils {

    public static final String KEY_SERVER = "signin_server";
    public static final String KEY_DEBUG_SERVER = "signin_server_debug";

    private static String base(boolean debug) {
        return ConfMgr.getString("", debug ? KEY_DEBUG_SERVER : KEY_SERVER, "");
    }

    private static String base() {
        return base(App.getInstance().isDebugServer());
    }

    /** Bind and unbind (POST, the body's type says which). */
    public static String getBindUrl() {
        return base() + "/bind";
    }

    /** Token login: answers the uid and a new sid of the token's user. */
    public static String getTokenLoginUrl(String appId, String token, boolean debug) {
        return base(debug) + "/token?appId=" + Uri.encode(appId == null ? "" : appId) + "&token=" + Uri.encode(token);
    }

    /** Token login of a partner: the same request with the partner's key. */
    public static String getTokenLoginUrl(String appId, String token, String key, boolean debug) {
        return getTokenLoginUrl(appId, token, debug) + (key == null ? "" : "&key=" + Uri.encode(key));
    }

    /** The VIP pay page of a user. */
    public static String getVipPayUrl(int uid) {
        return base() + "/vip?uid=" + uid;
    }

    /** Name/password login (POST). */
    public static String getLoginUrl() {
        return base() + "/login";
    }

    /** Phone login with an auth code (POST). */
    public static String getPhoneLoginUrl() {
        return base() + "/login/phone";
    }

    /** Session login with uid and sid (POST). */
    public static String getSessionUrl() {
        return base() + "/session";
    }

    /** Logout of a session (POST). */
    public static String getLogoutUrl() {
        return base() + "/logout";
    }

    /** Charge info of a music for a user. */
    public static String getChargeUrl(long rid, int uid, String sid) {
        return base() + "/charge?rid=" + rid + "&uid=" + uid + "&sid=" + Uri.encode(sid);
    }
}
