package cn.zenrevik.unkeep.vip.charge;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.unkeep.vip.bean.MusicAuthInfo;

/** A music under a charge check and, once answered, its charge info. */
public class MusicChargeData {

    public final Music music;
    public MusicAuthInfo authInfo;

    public MusicChargeData(Music music) {
        this.music = music;
    }
}
