/*
 * Declares the account operations as one contract: the app id, login state and user, several login
 * routes (password, phone code, token, automatic and offline), VIP marks and info lists, device
 * binding with an optional callback URL, and pay pages started from an Activity.
 */
package cn.zenrevik.unkeep.mod.userinfo;

import android.app.Activity;
import android.content.Intent;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.mod.userinfo.UserInfoHelper;

import java.util.List;

/** The account, VIP and bind operations behind the static UserInfoHelper. */
public interface IUserInfoHelper {

    String getAppId();

    void setAppId(String appId);

    boolean isLoggedIn();

    UserInfo getUserInfo();

    void login(String username, String password);

    void logout();

    void setPhoneVerification(String phone, String tm, String code);

    void autoLogin();

    void autoLoginOffline();

    boolean markVip();

    boolean markSuperVip();

    boolean markCarVip();

    /**
     * The result arrives through the listener, not as a return value.
     */
    void loadDownloadVipUserInfo(Music music, UserInfoHelper.OnLoadDownloadVipInfoListener listener);

    List<VipUserInfo> getVipUserInfoList();

    List<VipUserInfo> getCachedVipUserInfos();

    void clearVipInfo();

    void bindWithoutCallback(String cid, UserInfoHelper.BaseUserBindListener userBindListener);

    void bind(String cid, UserInfoHelper.BaseUserBindListener userBindListener, String callbackUrl);

    void unbind(String cid, String unkeep, UserInfoHelper.BaseUserUnBindListener listener);

    void unbindWithCallbackUrl(String cid, String unkeep, UserInfoHelper.BaseUserUnBindListener listener, String callbackUrl);

    void loginByTokenWithKey(String token, String key);

    /**
     * Both pay entries need a running Activity to start from.
     */
    void startWebPay(Activity activity);

    void startVipChargePage(Activity activity, Intent intent);

    void loginByToken(String token);
}
