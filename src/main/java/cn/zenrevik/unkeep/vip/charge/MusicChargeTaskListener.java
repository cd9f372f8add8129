package cn.zenrevik.unkeep.vip.charge;

import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.service.PlayDelegate;

import java.util.List;

/** Answers of a charge check. */
public interface MusicChargeTaskListener {

    /** The check's request has started. */
    void onStart(MusicChargeData data, MusicChargeTask task);

    /** The music's charge info is in data; userInfos are the VIPs the user holds. */
    void onSuccess(MusicChargeData data, List<VipUserInfo> userInfos);

    void onFailed(MusicChargeData data, PlayDelegate.ErrorCode errorCode);
}
