package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayDelegate;

/** Observer of MessageID.OBSERVER_PLAYCONTROL. */
public interface IPlayControlObserver {

    /** A song has started playing. */
    void IPlayControlObserver_RealPlay(Music music);

    /** A song could not be played. */
    void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode);
}
