package cn.zenrevik.unkeep.vip.charge;

import cn.zenrevik.base.bean.Music;

/** Asks the billing server what a music costs the current user. */
public class MusicChargeCheckImpl {

    private final MusicChargeTaskListener listener;

    public MusicChargeCheckImpl(MusicChargeTaskListener listener) {
        this.listener = listener;
    }

    /** Starts the check; a null music does nothing. */
    public void check(Music music) {
        if (music == null) {
            return;
        }
        MusicChargeData data = new MusicChargeData(music);
        MusicChargeTask task = new MusicChargeTask(data, listener);
        listener.onStart(data, task);
        task.run();
    }
}
