/*
 * Keeps one current UserInfo and sends every request through post, which builds a JSON body from
 * alternating key/value arguments, logs the finished request, parses the answer and hands code,
 * msg and data to an Answer. The login routes share loginAnswer, which on success fills the given
 * UserInfo from data, makes it current, saves it and then notifies observers; failures notify as
 * well, with the code as text. Logout swaps in an empty user before the request is sent, so
 * getUserInfo returns it at once, whatever the server answers.
 */
package cn.zenrevik.unkeep.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.base.log.sevicelevel.bean.CgiRequestLog;
import cn.zenrevik.base.log.sevicelevel.bean.cgi.CgiLoginMode;
import cn.zenrevik.base.log.sevicelevel.bean.cgi.CgiSubType;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The current user and the requests to the sign-in server. Every answer is JSON
 * {code, msg, data}; code 200 with data is a success. A login that succeeds goes online (status 1),
 * keeps the login_* settings that autoLogin reads and notifies OBSERVER_USERINFO.
 */
public class UserInfoMgr {

    private static final String TAG = "UserInfoMgr";
    private static final UserInfoMgr instance = new UserInfoMgr();

    /**
     * Replaced but never set to null: setUserInfo and logout put a fresh UserInfo in its place.
     */
    private UserInfo current = new UserInfo();
    /**
     * Written only by setLoginType and read only in the success log line.
     */
    private int loginType;

    public static UserInfoMgr getInstance() {
        return instance;
    }

    /** The current user, never null. */
    public UserInfo getUserInfo() {
        return current;
    }

    public int getLoginStatus() {
        return current.getLoginStatus();
    }

    /** Sets how the next login was started (1: automatic). */
    public void setLoginType(int type) {
        loginType = type;
    }

    public void setUserInfo(UserInfo userInfo) {
        current = userInfo == null ? new UserInfo() : userInfo;
    }

    /** Name/password login. */
    public void login(UserInfo userInfo) {
        // The callback fills this same userInfo object, so the caller's instance becomes current
        // on success.
        post(UrlManagerUtils.getLoginUrl(), "LOGIN", loginAnswer(userInfo), "username", userInfo.getUserName(),
                "password", userInfo.getPassword(), "devId", DeviceUtils.getDeviceId());
    }

    /** Phone login: phone, auth code (tm) and image key (code). */
    public void loginByPhone(UserInfo userInfo) {
        post(UrlManagerUtils.getPhoneLoginUrl(), "LOGIN_BY_PHONE", loginAnswer(userInfo), "phone", userInfo.getPhone(),
                "tm", userInfo.getTm(), "code", userInfo.getCode(), "devId", DeviceUtils.getDeviceId());
    }

    /** Session login with the current uid and sid. */
    public void loginBySession() {
        // Uses current as the target, so a success updates the user in place with the server's
        // fields.
        post(UrlManagerUtils.getSessionUrl(), "LOGIN_BY_SESSION", loginAnswer(current), "uid", current.getUid(),
                "sid", current.getSessionId());
    }

    /** Online logout: the user is cleared at once, the server ends the session. */
    public void logout() {
        // Keeps the old uid and sid for the request body, since current is replaced before
        // sending.
        UserInfo user = current;
        current = new UserInfo();
        post(UrlManagerUtils.getLogoutUrl(), "LOGOUT", new Answer() {
            @Override
            void on(final int code, final String msg, JSONObject data) {
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                        new MessageManager.Caller<IUserInfoMgrObserver>() {
                            @Override
                            public void call() {
                                // Only code 200 counts as success; for example, code 401 reports
                                // false with the server's msg. The last argument is 1 on every
                                // logout.
                                ob.IUserInfoMgrObserver_OnLogout(code == 200, code == 200 ? "退出成功" : msg, 1);
                            }
                        });
            }
        }, "uid", user.getUid(), "sid", user.getSessionId());
    }

    private Answer loginAnswer(final UserInfo user) {
        return new Answer() {
            @Override
            void on(int code, String msg, JSONObject data) {
                // Needs both code 200 and a data object; a 200 without data notifies failure and
                // leaves current as it was.
                if (code == 200 && data != null) {
                    // optInt and optString give 0 and empty strings for missing keys, so a sparse
                    // answer still puts the user online.
                    user.setUid(data.optInt("uid"));
                    user.setSessionId(data.optString("sid"));
                    user.setUserName(data.optString("username"));
                    user.setNickName(data.optString("nickname"));
                    user.setHeadPic(data.optString("headpic"));
                    user.setLevel(data.optInt("level"));
                    user.setLoginStatus(UserInfo.LOGIN_STATUS_ONLINE_LOGIN);
                    // current changes only after all the fields are set, and save runs before
                    // observers hear of the login.
                    current = user;
                    save(user);
                    KwLog.info(TAG, "login ok, uid " + user.getUid() + " type " + loginType);
                }
                // The code goes out as a string; a network failure passes the HTTP status there,
                // and a parse failure passes 0.
                notifyLogin(code == 200 && data != null, msg, String.valueOf(code));
            }
        };
    }

    private static void save(UserInfo user) {
        ConfMgr.setString("", "login_uid", String.valueOf(user.getUid()), false);
        ConfMgr.setString("", "login_sid", user.getSessionId(), false);
        ConfMgr.setString("", "login_username", user.getUserName(), false);
        ConfMgr.setString("", "login_password", user.getPassword(), false);
        ConfMgr.setString("", "login_nickname", user.getNickName(), false);
        ConfMgr.setString("", "login_headpic", user.getHeadPic(), false);
        ConfMgr.setInt("", "login_level", user.getLevel(), false);
    }

    private static void notifyLogin(final boolean success, final String msg, final String code) {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                new MessageManager.Caller<IUserInfoMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IUserInfoMgrObserver_OnLogin(success, msg, code);
                    }
                });
    }

    /** An answer of the server: its code, message and data (null when absent). */
    private abstract static class Answer {
        /**
         * code is 0 when the answer has no code field or could not be parsed.
         */
        abstract void on(int code, String msg, JSONObject data);
    }

    /** POSTs the key/value pairs as a JSON object; a failed request answers code HTTP status. */
    private static void post(String url, final String mode, final Answer answer, Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            // Arguments must come as key, value pairs with String keys; an odd count throws
            // ArrayIndexOutOfBoundsException, and a key that is not a String throws
            // ClassCastException.
            for (int i = 0; i < pairs.length; i += 2) {
                // A null value leaves that key out of the body, since org.json's put removes the
                // name.
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // After a bad pair the body keeps the pairs added so far, and the request is still
            // sent.
            KwLog.e(TAG, "request body", e);
        }
        HttpSession session = new HttpSession();
        session.setTimeout(10000);
        session.addHeader("Content-Type", "application/json");
        session.post(url, new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int total, HttpResult result) {
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int current, int total, byte[] data, int delta) {
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                // Every request logs as the LOGIN sub type, with mode telling LOGIN,
                // LOGIN_BY_PHONE, LOGIN_BY_SESSION and LOGOUT apart.
                CgiSubType type = CgiSubType.LOGIN;
                type.setLoginMode(new CgiLoginMode(mode));
                CgiRequestLog.Properties properties = new CgiRequestLog.Properties(type);
                properties.putResult(result);
                CgiRequestLog.send(properties);
                try {
                    // A body that is not a JSON object, such as an HTML error page, goes to the
                    // catch and answers code 0.
                    JSONObject answerObj = new JSONObject(result.getText());
                    answer.on(answerObj.optInt("code"), answerObj.optString("msg"), answerObj.optJSONObject("data"));
                } catch (JSONException e) {
                    answer.on(0, "无法解析的结果", null);
                }
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                // Network failures reach the Answer with the HTTP result's code, the error text
                // behind the prefix, and null data.
                answer.on(result.code, "网络错误:" + result.errorMsg, null);
            }
        }, body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
