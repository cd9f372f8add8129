package cn.zenrevik.core.observers;

/** Observer of MessageID.OBSERVER_USERINFO: login, logout and status changes. */
public interface IUserInfoMgrObserver {

    void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String code);

    void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int process);

    void IUserInfoMgrObserver_OnUserStatusChange(boolean success, String msg);
}
