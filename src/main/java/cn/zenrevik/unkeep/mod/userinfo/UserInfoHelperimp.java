/*
 * Implements the IUserInfoHelper facade over the UserInfoMgr and VipUserInfoMgr singletons, the
 * ConfMgr "login_*" keys, the MultiProcessSp "vip" flags and a few HTTP endpoints. Login state
 * lives in UserInfoMgr: autoLogin and autoLoginOffline rebuild it from the saved keys, and logout
 * blanks those same keys. Bind and unbind POST JSON to the same bind URL, told apart by the "type"
 * field (1 or 2), and hand their outcome to sendBindResult or sendUnbindResult. The two token
 * logins GET a uid and sid, then pass them to UserInfoMgr.loginBySession; their failures are
 * broadcast to IUserInfoMgrObserver through MessageManager. setAppId should run before bind,
 * unbind or token login, since each puts getAppId() into its request.
 */
package cn.zenrevik.unkeep.mod.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.CgiRequestLog;
import cn.zenrevik.base.log.sevicelevel.bean.LoginLog;
import cn.zenrevik.base.log.sevicelevel.bean.cgi.CgiLoginMode;
import cn.zenrevik.base.log.sevicelevel.bean.cgi.CgiSubType;
import cn.zenrevik.base.preference.MultiProcessSp;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.kwmusiccar.util.KwToastUtil;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.open.log.LogUtils;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.userinfo.vip.VipUserInfoMgr;
import cn.zenrevik.unkeep.vip.charge.MusicChargeCheckImpl;
import cn.zenrevik.unkeep.vip.charge.MusicChargeData;
import cn.zenrevik.unkeep.vip.charge.MusicChargeTask;
import cn.zenrevik.unkeep.vip.charge.MusicChargeTaskListener;
import cn.zenrevik.unkeep.vip.web.WebPayActivity;

import java.util.List;

import org.json.JSONObject;

public class UserInfoHelperimp implements IUserInfoHelper {

    /**
     * Routes one bind outcome to whichever listener variant was passed. UserBindListener gets a
     * boolean and a single string with the code appended, so code 401 with message "x" arrives as
     * "x 错误码:401" and no token on failure. UserBindListenerV2 gets the raw code and message. A
     * null listener fails both instanceof tests, so it lands in the warning branch like any other
     * subtype and nothing is delivered.
     */
    private void sendBindResult(UserInfoHelper.BaseUserBindListener userBindListener, int errorCode, String errorMessage, String token, boolean isSuccess) {
        LogMgr.e("UserInfoHelper", "sendMessage:  success: " + isSuccess + "code:  " + errorCode + " message: " + errorMessage);
        if (userBindListener instanceof UserInfoHelper.UserBindListener) {
            ((UserInfoHelper.UserBindListener) userBindListener).onBind(isSuccess, errorMessage + " 错误码:" + errorCode, token);
        } else if (userBindListener instanceof UserInfoHelper.UserBindListenerV2) {
            ((UserInfoHelper.UserBindListenerV2) userBindListener).onBind(errorCode, errorMessage, token);
        } else {
            LogMgr.w("UserInfoHelper", "Error SubClass userBindListener is " + userBindListener);
        }
    }

    /**
     * Unbind counterpart of sendBindResult with the same dispatch. UserUnbindListener gets a
     * boolean plus the message with the code appended, UserUnbindListenerV2 gets the raw code and
     * message, and a null or other listener is only logged.
     */
    private void sendUnbindResult(UserInfoHelper.BaseUserUnBindListener listener, int errorCode, String errorMessage, boolean isSuccess) {
        LogMgr.e("UserInfoHelper", "sendMessage:  success: " + isSuccess + "code:  " + errorCode + " message: " + errorMessage);
        if (listener instanceof UserInfoHelper.UserUnbindListener) {
            ((UserInfoHelper.UserUnbindListener) listener).onUnBind(isSuccess, errorMessage + " 错误码:" + errorCode);
        } else if (listener instanceof UserInfoHelper.UserUnbindListenerV2) {
            ((UserInfoHelper.UserUnbindListenerV2) listener).onUnBind(errorCode, errorMessage);
        } else {
            LogMgr.w("UserInfoHelper", "Error SubClass userBindListener is " + listener);
        }
    }

    /**
     * Application id sent with bind, unbind and both token-login URLs. It stays null until
     * setAppId is called.
     */
    private String appId;

    @Override
    public String getAppId() {
        KwLog.info("UserInfoHelper", "getAppId appid: " + appId);
        return appId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public boolean isLoggedIn() {
        // Both online and offline login count as logged in, so an offline session restored by
        // autoLogin passes the checks in bind and startVipChargePage.
        int status = UserInfoMgr.getInstance().getLoginStatus();
        return status == UserInfo.LOGIN_STATUS_ONLINE_LOGIN || status == UserInfo.LOGIN_STATUS_OFFLINE_LOGIN;
    }

    @Override
    public UserInfo getUserInfo() {
        return UserInfoMgr.getInstance().getUserInfo();
    }

    @Override
    public void login(String username, String password) {
        // Clearing login_auto_login marks this session as a manual login; autoLogin and
        // autoLoginOffline set the flag back to true when they restore a session.
        ConfMgr.setBoolean("", "login_auto_login", false, false);
        UserInfoMgr.getInstance().login(new UserInfo(username, password));
        // The login log is sent once the credentials are handed to UserInfoMgr. This method does
        // not inspect the login result first.
        ServiceLogUtils.sendLoginLog(LoginLog.LogType.Login, "");
    }

    @Override
    public void logout() {
        // The logout log is sent first, while the account state has not yet been cleared.
        ServiceLogUtils.sendLoginLog(LoginLog.LogType.Logout, "");
        // Blanks every key that autoLogin reads. Resetting login_uid to "0" matters because the
        // offline restore requires a non-zero uid, so a later offline autoLogin restores nothing.
        ConfMgr.setString("", "login_sid", "", false);
        ConfMgr.setString("", "login_headpic", "", false);
        ConfMgr.setString("", "login_nickname", "", false);
        ConfMgr.setString("", "login_username", "", false);
        ConfMgr.setString("", "login_password", "", false);
        ConfMgr.setString("", "login_uid", "0", false);
        ConfMgr.setInt("", "login_level", 0, false);
        // Drops the cached VIP and car-VIP flags kept in the multi-process "vip" store.
        MultiProcessSp.putBoolean("vip", "key_is_vip", false, false);
        MultiProcessSp.putBoolean("vip", "key_is_car_vip", false, false);

        // The server logout is used only when the network is up and the manager is not already in
        // the not-logged-in state. Otherwise the user is reset to an empty UserInfo locally, and
        // observers are told synchronously that logout succeeded, with code 1.
        if (NetworkStateUtil.isAvailable()
                && UserInfoMgr.getInstance().getLoginStatus() != UserInfo.LOGIN_STATUS_NOT_LOGIN) {
            UserInfoMgr.getInstance().logout();
            KwLog.info("UserInfoHelper", "logout online logout invoked");
        } else {
            UserInfoMgr.getInstance().setUserInfo(new UserInfo());
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                    new MessageManager.Caller<IUserInfoMgrObserver>() {
                        @Override
                        public void call() {
                            ob.IUserInfoMgrObserver_OnLogout(true, "退出成功", 1);
                        }
            });
            KwLog.info("UserInfoHelper", "logout offline logout invoked");
        }
        // VIP user info is cleared on both branches, after the logout path has run.
        clearVipInfo();
    }

    @Override
    public void setPhoneVerification(String phone, String tm, String code) {
        UserInfo userInfo = new UserInfo();
        userInfo.setPhone(phone);
        userInfo.setTm(tm);
        userInfo.setCode(code);
        UserInfoMgr.getInstance().loginByPhone(userInfo);
    }

    @Override
    public void autoLogin() {
        String username = ConfMgr.getString("", "login_username", "");
        String password = ConfMgr.getString("", "login_password", "");
        int uid = StringUtils.parseInt(ConfMgr.getString("", "login_uid", "0") , 0);
        String nickname = ConfMgr.getString("", "login_nickname", "");
        String headpic = ConfMgr.getString("", "login_headpic", "");
        String sid = ConfMgr.getString("", "login_sid", "");
        int level = ConfMgr.getInt("", "login_level", 0);

        // Fills in the manager's current UserInfo object instead of a new one, then stores it back
        // through setUserInfo.
        final UserInfo userInfo = UserInfoMgr.getInstance().getUserInfo();
        // The login type is set to 1 before the network check, so both branches record it, even
        // when the offline branch restores nothing.
        UserInfoMgr.getInstance().setLoginType(1);
        if (!NetworkStateUtil.isAvailable()) {
            KwLog.info("UserInfoHelper", "autoLogin offline login");
            // An offline restore needs both a non-zero uid and a session id. If either is missing,
            // nothing changes and no observer is notified.
            if (uid != 0 && !TextUtils.isEmpty(sid)) {
                userInfo.setUid(uid);
                userInfo.setSessionId(sid);
                userInfo.setNickName(nickname);
                userInfo.setHeadPic(headpic);
                userInfo.setLevel(level);
                userInfo.setUserName(username);
                userInfo.setPassword(password);
                userInfo.setLoginStatus(UserInfo.LOGIN_STATUS_OFFLINE_LOGIN);
                userInfo.setOnLineStatus(UserInfo.USER_OFFLINE);
                UserInfoMgr.getInstance().setUserInfo(userInfo);
                ConfMgr.setBoolean("", "login_auto_login", true, false);

                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                        new MessageManager.Caller<IUserInfoMgrObserver>() {
                            @Override
                            public void call() {
                                // Observers receive a successful login with an empty message and
                                // code "-1" for an offline restore.
                                ob.IUserInfoMgrObserver_OnLogin(true, "", "-1");
                            }
                        });
            }

        } else {
            // The online path needs either a username and password that are both non-empty, or a
            // non-empty session id. For example, user "a" with an empty password still proceeds if
            // a sid is saved, but returns here if the sid is also empty.
            if ((TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
                    && TextUtils.isEmpty(sid)) {
                KwLog.info("UserInfoHelper", "autoLogin name/password/sessionid is null");
                return;
            }

            // The auto-login flag is set before the session login is attempted, so it is true even
            // if that login later fails.
            ConfMgr.setBoolean("", "login_auto_login", true, false);
            KwLog.info("UserInfoHelper", "autoLogin online login");
            userInfo.setUid(uid);
            userInfo.setSessionId(sid);
            userInfo.setNickName(nickname);
            userInfo.setUserName(username);
            userInfo.setPassword(password);
            // The status is set to not-logged-in because loginBySession is the step that completes
            // the login. Unlike the offline branch, headpic and level are not copied here.
            userInfo.setLoginStatus(UserInfo.LOGIN_STATUS_NOT_LOGIN);
            UserInfoMgr.getInstance().setUserInfo(userInfo);
            UserInfoMgr.getInstance().loginBySession();
        }
    }

    @Override
    public void autoLoginOffline() {
        KwLog.info("UserInfoHelper", "autoLogin offline login");
        String username = ConfMgr.getString("", "login_username", "");
        String password = ConfMgr.getString("", "login_password", "");
        int uid = StringUtils.parseInt(ConfMgr.getString("", "login_uid", "0") , 0);
        String nickname = ConfMgr.getString("", "login_nickname", "");
        String headpic = ConfMgr.getString("", "login_headpic", "");
        String sid = ConfMgr.getString("", "login_sid", "");
        int level = ConfMgr.getInt("", "login_level", 0);

        final UserInfo userInfo = UserInfoMgr.getInstance().getUserInfo();
        UserInfoMgr.getInstance().setLoginType(1);
        if (uid != 0 && !TextUtils.isEmpty(sid)) {
            userInfo.setUid(uid);
            userInfo.setSessionId(sid);
            userInfo.setNickName(nickname);
            userInfo.setHeadPic(headpic);
            userInfo.setLevel(level);
            userInfo.setUserName(username);
            userInfo.setPassword(password);
            userInfo.setLoginStatus(UserInfo.LOGIN_STATUS_OFFLINE_LOGIN);
            userInfo.setOnLineStatus(UserInfo.USER_OFFLINE);
            UserInfoMgr.getInstance().setUserInfo(userInfo);
            ConfMgr.setBoolean("", "login_auto_login", true, false);
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                    new MessageManager.Caller<IUserInfoMgrObserver>() {
                        @Override
                        public void call() {
                            ob.IUserInfoMgrObserver_OnLogin(true,"","-1");
                        }
                    });
        }
    }

    @Override
    public boolean markVip() {
        MultiProcessSp.putBoolean("vip", "key_is_vip",true);
        return true;
    }

    @Override
    public boolean markSuperVip() {
        MultiProcessSp.putBoolean("vip", "key_is_super_vip",true);
        return true;
    }

    @Override
    public boolean markCarVip() {
        MultiProcessSp.putBoolean("vip", "key_is_car_vip",true);
        return true;
    }

    @Override
    public void loadDownloadVipUserInfo(Music music, final UserInfoHelper.OnLoadDownloadVipInfoListener listener) {
        KwLog.info("IUserInfoHelper", "loadDownloadVipUserInfo" + LogUtils.getMusic(music));

        if (music == null && listener != null) {
            listener.onFaild("music can not be empty");
            return;
        }

        MusicChargeCheckImpl vipCheck = new MusicChargeCheckImpl(new MusicChargeTaskListener() {
            @Override
            public void onStart(MusicChargeData data, MusicChargeTask task) {
            }

            @Override
            public void onSuccess(MusicChargeData data, List<VipUserInfo> userInfos) {
                // The list is stored in VipUserInfoMgr before the listener runs, so
                // getVipUserInfoList already returns it inside onLoadSuccess.
                VipUserInfoMgr.getInstance().setVipUserInfos(userInfos);

                if (listener != null) {
                    listener.onLoadSuccess(userInfos);
                }
            }

            @Override
            public void onFailed(MusicChargeData data, PlayDelegate.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onFaild("load faild");
                }
            }
        });
        vipCheck.check(music);
    }

    @Override
    public List<VipUserInfo> getVipUserInfoList() {
        return VipUserInfoMgr.getInstance().getVipUserInfos();
    }

    @Override
    public List<VipUserInfo> getCachedVipUserInfos() {
        return VipUserInfoMgr.getInstance().getVipUserInfos();
    }

    @Override
    public void clearVipInfo() {
        VipUserInfoMgr.getInstance().clear();
    }

    @Override
    public void bindWithoutCallback(String cid, final UserInfoHelper.BaseUserBindListener userBindListener) {
        KwLog.info("UserInfoHelper", "bind key：" + cid);
        bind(cid, userBindListener, null);
    }

    @Override
    public void bind(String cid, final UserInfoHelper.BaseUserBindListener userBindListener, String callbackUrl) {
        KwLog.info("UserInfoHelper", "bind key：" + cid);
        // The uid and sid below come from the current UserInfo, so the login check has to come
        // before the request is built.
        if (!isLoggedIn()) {
            sendBindResult(userBindListener, UserInfoHelper.BaseUserBindListener.CODE_NOT_LOGIN, "绑定失败：未登录", null, false);
            return;
        }
        String url = UrlManagerUtils.getBindUrl();
        HttpSession session = new HttpSession();
        session.setTimeout(10000);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devId", DeviceUtils.getDeviceId());
            jsonObject.put("type", 1);
            jsonObject.put("mode", 3);
            jsonObject.put("appId", getAppId());
            UserInfo userInfo = getUserInfo();
            jsonObject.put("uid", userInfo.getUid());
            jsonObject.put("sid", userInfo.getSessionId());
            jsonObject.put("cid", cid);
            // callbackUrl is added only when non-empty; null and "" both leave the key out.
            if (StringUtils.isNotEmpty(callbackUrl)) {
                jsonObject.put("callbackUrl", callbackUrl);
            }
        } catch (Exception e) {
            KwLog.e("UserInfoHelper", "bind e：", e);
        }

        // The JSON body is sent as bytes with a JSON content type.
        byte[] postData = jsonObject.toString().getBytes();
        session.addHeader("Content-Type", "application/json");
        session.post(url, new IHttpNotify() {

            @Override
            public void IHttpNotifyProgress(HttpSession session, int current, int total,
                                            byte[] data, int delta) {
            }

            @Override
            public void IHttpNotifyStart(HttpSession session, int total, HttpResult result) {
            }

            @Override
            public void IHttpNotifyFailed(HttpSession notifySession, HttpResult result) {
                sendBindResult(userBindListener, UserInfoHelper.BaseUserBindListener.CODE_NET_ERROR, "绑定失败:" + result.errorMsg, null, false);
            }

            @Override
            public void IHttpNotifyFinish(HttpSession notifySession, HttpResult result) {
                // Each finished response is reported to the CGI request log under login mode
                // "BIND" before its body is parsed, whatever the outcome.
                CgiSubType cgiSubType = CgiSubType.LOGIN;
                cgiSubType.setLoginMode(new CgiLoginMode("BIND"));
                CgiRequestLog.Properties properties = new CgiRequestLog.Properties(cgiSubType);
                properties.putResult(result);
                CgiRequestLog.send(properties);
                String responseText = result.getText();
                // These defaults are used only when the body is empty: CODE_RESULT_EMPTY with an
                // "empty result" message.
                int errorCode = UserInfoHelper.BaseUserBindListener.CODE_RESULT_EMPTY;
                String errorMessage = "绑定失败：结果为空";
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject responseObj = new JSONObject(responseText);
                        // optInt yields 0 when "code" is missing, so such a response takes the
                        // failure branch with code 0.
                        errorCode = responseObj.optInt("code");
                        errorMessage = responseObj.optString("msg");
                        String reqId = responseObj.optString("reqId");
                        // Server code 200 counts as success only if data.s holds a token.
                        // optString returns "" for a missing key, so an absent or empty token both
                        // give CODE_TOKEN_EMPTY with the reqId in the message.
                        if (errorCode == 200) {
                            String token = null;
                            JSONObject jsonObject = responseObj.optJSONObject("data");
                            if (jsonObject != null) {
                                token = jsonObject.optString("s");
                            }
                            if (!TextUtils.isEmpty(token)) {
                                errorMessage = "绑定成功";
                                sendBindResult(userBindListener, UserInfoHelper.BaseUserBindListener.CODE_SUCCESS, errorMessage, token, true);
                            } else {
                                errorCode = UserInfoHelper.BaseUserBindListener.CODE_TOKEN_EMPTY;
                                errorMessage = "绑定失败：token 为空 reqId: " + reqId;
                                sendBindResult(userBindListener, errorCode, errorMessage, null, false);
                            }
                        } else {
                            String msg = responseObj.optString("msg");
                            // On any other server code, that code is passed through unchanged,
                            // with the server msg and reqId in the text.
                            errorMessage = "绑定失败:" + msg + " reqId: " + reqId;
                            sendBindResult(userBindListener, errorCode, errorMessage, null, false);
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON is reported with code -5 and a parse-error
                        // message.
                        sendBindResult(userBindListener, -5, "绑定失败：解析错误", null, false);
                    }
                } else {
                    sendBindResult(userBindListener, errorCode, errorMessage, null, false);
                }
            }
        }, postData);
    }

    @Override
    public void unbind(String cid, String unkeep, UserInfoHelper.BaseUserUnBindListener listener) {
        unbindWithCallbackUrl(cid, unkeep, listener, null);
    }

    @Override
    public void unbindWithCallbackUrl(String cid, String unkeep, final UserInfoHelper.BaseUserUnBindListener listener, String callbackUrl) {
        String url = UrlManagerUtils.getBindUrl();
        HttpSession session = new HttpSession();
        session.setTimeout(10000);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devId", DeviceUtils.getDeviceId());
            jsonObject.put("type", 2);
            jsonObject.put("appId", getAppId());
            jsonObject.put("enstr", cid);
            if (StringUtils.isNotEmpty(callbackUrl)) {
                jsonObject.put("callbackUrl", callbackUrl);
            }
        } catch (Exception e) {
        }
        byte[] postData = jsonObject.toString().getBytes();
        session.addHeader("Content-Type", "application/json");
        session.post(url, new IHttpNotify() {

            @Override
            public void IHttpNotifyStart(HttpSession session, int total, HttpResult result) {
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int current, int total,
                                            byte[] data, int delta) {
            }

            @Override
            public void IHttpNotifyFailed(HttpSession notifySession, HttpResult result) {
                // A network failure reports CODE_NET_ERROR with the HTTP result code and error
                // text.
                sendUnbindResult(listener, UserInfoHelper.BaseUserUnBindListener.CODE_NET_ERROR, "请求错误： " + result.code + "  error: " + result.errorMsg, false);
            }

            @Override
            public void IHttpNotifyFinish(HttpSession notifySession, HttpResult result) {
                // The finished response is logged as login mode "UNBIND" before it is parsed.
                CgiSubType cgiSubType = CgiSubType.LOGIN;
                cgiSubType.setLoginMode(new CgiLoginMode("UNBIND"));
                CgiRequestLog.Properties properties = new CgiRequestLog.Properties(cgiSubType);
                properties.putResult(result);
                CgiRequestLog.send(properties);
                String responseText = result.getText();
                // errorCode starts as CODE_SUCCESS and is overwritten only on a non-200 code or a
                // parse error, so a 200 response reports CODE_SUCCESS with isSuccess true.
                int errorCode = UserInfoHelper.BaseUserUnBindListener.CODE_SUCCESS;
                String errorMessage = "";
                boolean isSuccess = false;
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject responseObj = new JSONObject(responseText);
                        int code = responseObj.optInt("code");
                        String reqId = responseObj.optString("reqId");
                        if (code == 200) {
                            isSuccess = true;
                            errorMessage = "解绑成功";
                        } else {
                            errorCode = code;
                            isSuccess = false;
                            // JSONObject.opt returns null for a missing "msg", which then reads as
                            // "null" in the concatenated message.
                            errorMessage = "解绑失败  message:" + responseObj.opt("msg") + " reqId: " + reqId;
                        }
                    } catch (Exception e) {
                        // Invalid JSON reports CODE_PARSE_ERROR; an empty body takes the separate
                        // CODE_RESULT_EMPTY branch below.
                        errorCode = UserInfoHelper.BaseUserUnBindListener.CODE_PARSE_ERROR;
                        isSuccess = false;
                        errorMessage = "解析错误";
                    }
                    sendUnbindResult(listener, errorCode, errorMessage, isSuccess);
                } else {
                    sendUnbindResult(listener, UserInfoHelper.BaseUserUnBindListener.CODE_RESULT_EMPTY, "请求结果为空", false);
                }
            }
        }, postData);
    }

    @Override
    public void loginByTokenWithKey(String token, String key) {
        // the token and key are credentials and are kept out of the log
        KwLog.info("UserInfoHelper", "loginByToken with key");
        String url = UrlManagerUtils.getTokenLoginUrl(getAppId(), token, key, App.getInstance().isDebugServer());
        HttpSession session = new HttpSession();
        // Like bind and unbind, this request uses a 10000 timeout.
        session.setTimeout(10000);

        session.get(url, new IHttpNotify() {
            @Override
            public void IHttpNotifyProgress(HttpSession session, int current,
                                            int total, byte[] data, int delta) {

            }

            @Override
            public void IHttpNotifyStart(HttpSession session, int total,
                                         HttpResult result) {

            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, final HttpResult result) {
                // On a network failure, observers get an unsuccessful login with code "0" and the
                // HTTP code and error text in the message.
                KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFailed code：" + result.code + "msg: " + result.errorMsg );
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                        new MessageManager.Caller<IUserInfoMgrObserver>() {
                            @Override
                            public void call() {
                                ob.IUserInfoMgrObserver_OnLogin(false, "token 获取登录信息失败:" + result.code + " message:" + result.errorMsg, "0");
                            }
                        });
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                // Logged as login mode "LOGIN_BY_TOKEN" before the body is parsed.
                CgiSubType cgiSubType = CgiSubType.LOGIN;
                cgiSubType.setLoginMode(new CgiLoginMode("LOGIN_BY_TOKEN"));
                CgiRequestLog.Properties properties = new CgiRequestLog.Properties(cgiSubType);
                properties.putResult(result);
                CgiRequestLog.send(properties);
                final String json = result.getText();
                // the response carries the session id, so only its presence is logged
                KwLog.d("UserInfoHelper", "loginByToken  IHttpNotifyFinish json empty:" + TextUtils.isEmpty(json));
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The presence of the "data" object alone decides success. uid and sid
                        // fall back to 0 and "" if missing, and loginBySession is called with them
                        // anyway.
                        if (data != null) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUid(data.optInt("uid"));
                            userInfo.setSessionId(data.optString("sid"));
                            // A fresh UserInfo replaces the current one with only uid and sid set,
                            // marked not logged in until loginBySession completes the login.
                            userInfo.setLoginStatus(UserInfo.LOGIN_STATUS_NOT_LOGIN);
                            UserInfoMgr.getInstance().setUserInfo(userInfo);
                            UserInfoMgr.getInstance().loginBySession();
                        } else {
                            // Without "data", the server's code becomes the observer's string
                            // code; for example, code 403 arrives as "403" alongside the server
                            // msg.
                            final int errorCode = jsonObject.optInt("code");
                            final String msg = jsonObject.optString("msg");
                            KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFinish errorCode: " + errorCode + " msg:" + msg);

                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                                    new MessageManager.Caller<IUserInfoMgrObserver>() {
                                        @Override
                                        public void call() {
                                            ob.IUserInfoMgrObserver_OnLogin(false, msg, errorCode + "");
                                        }
                                    });
                        }

                    } catch (Exception e) {
                        KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFinish e " + e);

                        // A parse failure reports code "0" and puts the raw response text into the
                        // failure message.
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                                new MessageManager.Caller<IUserInfoMgrObserver>() {
                                    @Override
                                    public void call() {
                                        ob.IUserInfoMgrObserver_OnLogin(false, "token 获取登录信息失败：" + json, "0");
                                    }
                                });
                    }
                } else {
                    // An empty body reports a fixed "empty login info" message with code "0".
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                            new MessageManager.Caller<IUserInfoMgrObserver>() {
                                @Override
                                public void call() {
                                    ob.IUserInfoMgrObserver_OnLogin(false, "token 获取登录信息为空", "0");
                                }
                            });
                }

            }
        });
    }

    @Override
    public void startWebPay(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WebPayActivity.class);
        startVipChargePage(activity, intent);
    }

    /**
     * Fills the same URL, title and question-flag extras as startVipChargePage, but does not check
     * login. The pay URL is built from the uid of the current UserInfo.
     */
    public void startCarVipPage(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        intent.putExtra("key_url", UrlManagerUtils.getVipPayUrl(UserInfoMgr.getInstance().getUserInfo().getUid()));
        intent.putExtra("key_title", "车载VIP");
        intent.putExtra("key_show_quesytion", true);
        activity.startActivity(intent);
    }

    @Override
    public void startVipChargePage(Activity activity, Intent intent) {
        // A null intent or activity returns without doing anything.
        if (intent == null || activity == null) {
            return;
        }

        // Only a logged-in user, online or offline, gets the page; otherwise a "please log in
        // first" toast is shown and no activity starts.
        if (isLoggedIn()) {
            intent.putExtra("key_url", UrlManagerUtils.getVipPayUrl(UserInfoMgr.getInstance().getUserInfo().getUid()));
            intent.putExtra("key_title", "车载VIP");
            intent.putExtra("key_show_quesytion", true);
            activity.startActivity(intent);
        } else {
            KwToastUtil.show("请先登录");
        }
    }

    @Override
    public void loginByToken(String token) {
        // the token is a credential and is kept out of the log
        KwLog.info("UserInfoHelper", "loginByToken");

        String url = UrlManagerUtils.getTokenLoginUrl(getAppId(), token, App.getInstance().isDebugServer());
        HttpSession session = new HttpSession();
        session.setTimeout(10000);

        session.get(url, new IHttpNotify() {


            @Override
            public void IHttpNotifyProgress(HttpSession session, int current,
                                            int total, byte[] data, int delta) {
            }

            @Override
            public void IHttpNotifyStart(HttpSession session, int total,
                                         HttpResult result) {

            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, final HttpResult result) {
                // A network failure is logged with the HTTP code and message, and observers get an
                // unsuccessful login with code "0".
                KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFailed code：" + result.code + "msg: " + result.errorMsg );
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                    new MessageManager.Caller<IUserInfoMgrObserver>() {
                        @Override
                        public void call() {
                            ob.IUserInfoMgrObserver_OnLogin(false, "token 获取登录信息失败:" + result.code + " message:" + result.errorMsg, "0");
                        }
                    });
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                // The same "LOGIN_BY_TOKEN" CGI log entry is sent before parsing, as in
                // loginByTokenWithKey.
                CgiSubType cgiSubType = CgiSubType.LOGIN;
                cgiSubType.setLoginMode(new CgiLoginMode("LOGIN_BY_TOKEN"));
                CgiRequestLog.Properties properties = new CgiRequestLog.Properties(cgiSubType);
                properties.putResult(result);
                CgiRequestLog.send(properties);

                final String json = result.getText();
                // the response carries the session id, so only its presence is logged
                KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFinish json empty:" + TextUtils.isEmpty(json));
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.optJSONObject("data");
                        // As in loginByTokenWithKey, a "data" object is enough to hand its uid and
                        // sid to loginBySession.
                        if (data != null) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUid(data.optInt("uid"));
                            userInfo.setSessionId(data.optString("sid"));
                            userInfo.setLoginStatus(UserInfo.LOGIN_STATUS_NOT_LOGIN);
                            UserInfoMgr.getInstance().setUserInfo(userInfo);
                            UserInfoMgr.getInstance().loginBySession();
                        } else {
                            // The server code is converted to a string for the observer, and msg
                            // falls back to "" when absent.
                            final int errorCode = jsonObject.optInt("code");
                            final String msg = jsonObject.optString("msg");
                            KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFinish errorCode: " + errorCode + " msg:" + msg);

                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                                new MessageManager.Caller<IUserInfoMgrObserver>() {
                                    @Override
                                    public void call() {
                                        ob.IUserInfoMgrObserver_OnLogin(false, msg, errorCode + "");
                                    }
                                });
                        }

                    } catch (Exception e) {
                        KwLog.info("UserInfoHelper", "loginByToken IHttpNotifyFinish e " + e);

                        // The raw response text is put into the failure message when it cannot be
                        // parsed as JSON.
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                            new MessageManager.Caller<IUserInfoMgrObserver>() {
                                @Override
                                public void call() {
                                    ob.IUserInfoMgrObserver_OnLogin(false, "token 获取登录信息失败：" + json, "0");
                                }
                            });
                    }
                } else {
                    // An empty body is reported to observers as a failed login with code "0".
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERINFO,
                        new MessageManager.Caller<IUserInfoMgrObserver>() {
                            @Override
                            public void call() {
                                ob.IUserInfoMgrObserver_OnLogin(false, "token 获取登录信息为空", "0");
                            }
                        });
                }
            }


        });


    }

}
