/*
 * A QualityAuthInfo for listening, typed apart so listen and download entries differ.
 */
package cn.zenrevik.unkeep.vip.bean;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

public class ListenAuthInfo extends QualityAuthInfo {

    public ListenAuthInfo(MusicChargeConstant.MusicQualityType quality, MusicChargeConstant.MusicChargeType chargeType) {
        super(quality, chargeType);
    }
}
