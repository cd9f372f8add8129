/*
 * Holds one process-wide copy of the VIP list from the last charge check, replaced whole by
 * setVipUserInfos. Each set also tells every OBSERVER_VIP observer. clear empties the list without
 * telling anyone.
 */
package cn.zenrevik.unkeep.mod.userinfo.vip;

import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.VipMgrObserver;

import java.util.ArrayList;
import java.util.List;

/** Keeps the user's VIP list from the last charge check. */
public class VipUserInfoMgr {

    private static final VipUserInfoMgr instance = new VipUserInfoMgr();

    private List<VipUserInfo> infos = new ArrayList<>();

    public static VipUserInfoMgr getInstance() {
        return instance;
    }

    /** Keeps the list, then notifies OBSERVER_VIP. */
    public void setVipUserInfos(final List<VipUserInfo> list) {
        // Copies the list so later edits to the caller's list do not reach infos; a null list
        // throws here, before any observer is told.
        infos = new ArrayList<>(list);
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<VipMgrObserver>() {
            @Override
            public void call() {
                // Observers get the caller's list, not the copy kept in infos.
                ob.IVipMgrObserver_OnLoaded(list);
            }
        });
    }

    public List<VipUserInfo> getVipUserInfos() {
        // Returns the held list itself, not a copy, so a caller's edits change what later callers
        // see.
        return infos;
    }

    public void clear() {
        infos = new ArrayList<>();
    }
}
