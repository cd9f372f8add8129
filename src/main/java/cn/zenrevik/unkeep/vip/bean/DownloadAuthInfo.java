/*
 * A QualityAuthInfo kept as its own type so download charges can be told apart from listen
 * charges.
 */
package cn.zenrevik.unkeep.vip.bean;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

public class DownloadAuthInfo extends QualityAuthInfo {

    public DownloadAuthInfo(MusicChargeConstant.MusicQualityType quality, MusicChargeConstant.MusicChargeType chargeType) {
        super(quality, chargeType);
    }
}
