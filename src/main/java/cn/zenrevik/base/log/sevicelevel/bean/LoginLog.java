/*
 * Holds the login event kinds passed to ServiceLogUtils.sendLoginLog.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

public class LoginLog {

    public enum LogType {
        Login, Logout
    }
}
