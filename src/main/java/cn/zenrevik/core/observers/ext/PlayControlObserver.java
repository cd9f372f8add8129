/*
 * Gives both IPlayControlObserver callbacks empty bodies, so a listener can subclass this and
 * override only the play event it handles.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.service.PlayDelegate;

/** IPlayControlObserver with empty bodies: override what you need. */
public class PlayControlObserver implements IPlayControlObserver {

    @Override
    public void IPlayControlObserver_RealPlay(Music music) {
    }

    @Override
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
    }
}
