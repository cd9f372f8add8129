/*
 * Carries one user's account data and sign-in state as plain fields with getters and setters. A
 * new instance starts not signed in, with uid and level 0, empty strings for the session, name,
 * password, nickname and picture, and null phone, tm and code.
 */
package cn.zenrevik.base.bean;

/** The signed-in user, or an empty one with status LOGIN_STATUS_NOT_LOGIN. */
public class UserInfo {

    /**
     * These are the three values the code gives loginStatus; a new UserInfo holds
     * LOGIN_STATUS_NOT_LOGIN until setLoginStatus changes it.
     */
    public static final int LOGIN_STATUS_NOT_LOGIN = 0;
    public static final int LOGIN_STATUS_ONLINE_LOGIN = 1;
    public static final int LOGIN_STATUS_OFFLINE_LOGIN = 2;
    /**
     * USER_OFFLINE is 0, the same value an unset onLineStatus holds.
     */
    public static final int USER_OFFLINE = 0;

    private int uid;
    /**
     * These start as empty strings rather than null, so callers can compare or join them without a
     * null check until a setter stores null.
     */
    private String sessionId = "";
    private String userName = "";
    private String password = "";
    private String nickName = "";
    private String headPic = "";
    private int level;
    private int loginStatus = LOGIN_STATUS_NOT_LOGIN;
    private int onLineStatus;
    /**
     * Unlike the string fields above, these three start null.
     */
    private String phone;
    private String tm;
    private String code;

    public UserInfo() {
    }

    /**
     * Sets only the name and password; every other field keeps its default, including the
     * not-signed-in status.
     */
    public UserInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setOnLineStatus(int onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
