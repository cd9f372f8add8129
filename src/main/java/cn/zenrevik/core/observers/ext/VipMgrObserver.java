package cn.zenrevik.core.observers.ext;

import cn.zenrevik.base.bean.VipUserInfo;

import java.util.List;

/** Observer of MessageID.OBSERVER_VIP: the user's VIP list was loaded. */
public interface VipMgrObserver {

    void IVipMgrObserver_OnLoaded(List<VipUserInfo> infos);
}
