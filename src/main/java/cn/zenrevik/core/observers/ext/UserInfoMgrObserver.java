/*
 * Implements all three IUserInfoMgrObserver callbacks as no-ops, so a subclass, such as the
 * one-shot login listener in DialogUtils, overrides only the event it handles.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IUserInfoMgrObserver;

/** Empty IUserInfoMgrObserver: subclasses override what they need. */
public class UserInfoMgrObserver implements IUserInfoMgrObserver {

    @Override
    public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String code) {
    }

    @Override
    public void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int process) {
    }

    @Override
    public void IUserInfoMgrObserver_OnUserStatusChange(boolean success, String msg) {
    }
}
