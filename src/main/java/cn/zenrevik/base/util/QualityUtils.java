package cn.zenrevik.base.util;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

public class QualityUtils {

    /** The quality type of a level; levels past the highest take the highest. */
    public static MusicChargeConstant.MusicQualityType getQualityType(int level) {
        MusicChargeConstant.MusicQualityType[] types = MusicChargeConstant.MusicQualityType.values();
        return types[Math.max(0, Math.min(level, types.length - 1))];
    }
}
