/*
 * Exposes user account operations as static methods that each forward to one IUserInfoHelper
 * created when the class loads. These cover login by password, phone code or token, auto and
 * offline login, partner binding and unbinding, VIP status and purchase pages, and the app id.
 * Most account-changing calls write an info log through KwLog before delegating; the VIP queries
 * do not. The nested interfaces define the callbacks and integer result codes that callers pass
 * into bind, unbind and the download VIP lookup.
 */
package cn.zenrevik.mod.userinfo;

import android.app.Activity;
import android.content.Intent;

import cn.zenrevik.base.bean.BindInfo;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.unkeep.mod.userinfo.IUserInfoHelper;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoHelperimp;

import java.util.List;

public class UserInfoHelper {

    /**
     * Created once at class load and used by every static method below.
     */
    private static final IUserInfoHelper userInfoHelper = new UserInfoHelperimp();
    private static final String TAG = "UserInfoHelper";

    public static void autoLogin() {
    	KwLog.info(TAG, "autoLogin invoked");
        userInfoHelper.autoLogin();
    }

    public static void bind(String partnerId, BaseUserBindListener listener) {
    	KwLog.info(TAG, "bind invoked partnerId: " +partnerId);
        // Forwards to bindWithoutCallback with the listener; the three-argument overload forwards
        // to bind with a URL instead.
        userInfoHelper.bindWithoutCallback(partnerId, listener);
    }
    public static void fetchVipInfo(){
        // Forwards to clearVipInfo; nothing here starts a fetch.
        userInfoHelper.clearVipInfo();
    }
    
    public static String getAppId(){
        return userInfoHelper.getAppId();
    }
    
    public static List<VipUserInfo> getCurrentDownladVipUserInfo(){
        // Returns the delegate's cached VIP list, while getCurrentVipUserInfos asks
        // getVipUserInfoList.
        return userInfoHelper.getCachedVipUserInfos();
    }

    public static List<VipUserInfo> getCurrentVipUserInfos(){
        return userInfoHelper.getVipUserInfoList(); 
    }
    
    public static UserInfo getUserInfo(){
        return userInfoHelper.getUserInfo();
    }
    
    public static boolean isCarVipUser(){
        return userInfoHelper.markCarVip(); 
    }
    
    public static boolean isSuperVipUser(){
        return userInfoHelper.markSuperVip();
    }
    
    public static boolean isUserLogon(){
        return userInfoHelper.isLoggedIn();
    }
    
    public static boolean isVipUser(){
        return userInfoHelper.markVip();
    }
    
    public static void loadDownloadVipUserInfo(Music music,
            OnLoadDownloadVipInfoListener listener){
        userInfoHelper.loadDownloadVipUserInfo(music, listener);
    }
    
    public static void login(String str_username, String str_pwd){
    	KwLog.info(TAG, "login invoked: " + str_username);
        userInfoHelper.login(str_username, str_pwd);
    }
    
    public static void loginByMobile(String mobile, String authCode, String imageKey){
    	KwLog.info(TAG, "loginByMobile invoked: " + mobile);
        // Passes mobile, authCode and imageKey to setPhoneVerification.
        userInfoHelper.setPhoneVerification(mobile,authCode,imageKey);
    }
    
    public static void loginByToken(String token, String partnerId){
    	KwLog.info(TAG, "loginByToken invoked partnerId: "+partnerId);
        userInfoHelper.loginByTokenWithKey(token, partnerId);
    }
    
    public static void logout(){
    	KwLog.info(TAG, "logout invoked");
        userInfoHelper.logout();
    }
    
    public static void offlineLogin(){
        userInfoHelper.autoLoginOffline();
    }
    
    public static void setAppId(String appId){
    	KwLog.info(TAG, "setAppId invoked appId: " + appId);
        userInfoHelper.setAppId(appId);
    }
    
    public static void toVipStore(Activity act){
        // Opens the web payment flow; the overload that takes an Intent opens the VIP charge page
        // instead.
        userInfoHelper.startWebPay(act);
    }
    
    public static void unbind(String token, String partnerId, BaseUserUnBindListener listener){
    	KwLog.info(TAG, "unbind invoked partnerId: " + partnerId);
        userInfoHelper.unbind(token,  partnerId,  listener);
    }
    
    
    public static void  toVipStore(Activity activity, Intent intent){
        userInfoHelper.startVipChargePage(activity, intent);
    }
    
    public static void bind(String partnerId, BaseUserBindListener listener, String bindUrl) {
    	KwLog.info(TAG, "bind invoked partnerId: " +partnerId);
        userInfoHelper.bind(partnerId, listener, bindUrl);
        
    }

    public static void loginByToken(String token) {
    	KwLog.info(TAG, "loginByToken invoked");
        userInfoHelper.loginByToken(token);
        
    }

    /**
     * Forwards to unbindWithCallbackUrl; the three-argument unbind forwards to unbind without a
     * URL.
     */
    public static void unbind(String openId, String partnerId, BaseUserUnBindListener listener, String unbindUrl) {
    	KwLog.info(TAG, "unbind invoked partnerId: " + partnerId);
        userInfoHelper.unbindWithCallbackUrl(openId,  partnerId,  listener, unbindUrl);
    }
    
    /**
     * Bind result codes, where 0 is success and negatives are failures. The same numbers mean
     * different things in BaseUserUnBindListener: for example, -2 is an empty token here but an
     * empty result there.
     */
    public interface BaseUserBindListener {
        int CODE_SUCCESS = 0;
        int CODE_NOT_LOGIN = -1;
        int CODE_TOKEN_EMPTY = -2;
        int CODE_RESULT_EMPTY = -3;
        int CODE_NET_ERROR = -4;
    }
    
    /**
     * Bind callback with a boolean result; UserBindListenerV2 reports an int code instead.
     */
    public interface UserBindListener extends BaseUserBindListener{
        void onBind(boolean result, String openid, String nick);
    }

    public interface BaseUserUnBindListener {
        int CODE_SUCCESS = 0;
        
        int CODE_PARSE_ERROR = -1;
        
        int CODE_RESULT_EMPTY = -2;

        int CODE_NET_ERROR = -3;
    }
    public interface UserBindListenerV2 extends BaseUserBindListener{
        void onBind(int code, String openid, String nick);
    }
    public interface UserUnbindListener extends BaseUserUnBindListener {
        void onUnBind(boolean isSuccess, String errMsg);
    }
    
    public interface UserUnbindListenerV2 extends BaseUserUnBindListener {
        void onUnBind(int code, String errMsg);
    }
    
    /**
     * Extends BaseUserBindListener, so implementations see the bind result constants alongside the
     * code passed to onFail.
     */
    public interface FetchBindInfoListener extends BaseUserBindListener{

        void onSuccess(BindInfo info);

        void onFail(int code, String errMsg);
    }
    
    /**
     * Callback passed to loadDownloadVipUserInfo.
     */
    public interface OnLoadDownloadVipInfoListener {
    	/**
         * 加载成功
         */
        void onLoadSuccess(List<VipUserInfo> viplist);

        /**
         * 加载失败
         */
        void onFaild(String errorStr);
    }
}
