/*
 * Pairs one quality level with its charge type. The charge is stored inside an owned
 * MusicAuthResult, so getChargeType and getAuthResult read the same value.
 */
package cn.zenrevik.unkeep.vip.bean;

import java.io.Serializable;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

/** The charge of one quality of a music. */
public class QualityAuthInfo implements Serializable {

    private final MusicChargeConstant.MusicQualityType quality;
    private final MusicAuthResult result = new MusicAuthResult();

    public QualityAuthInfo(MusicChargeConstant.MusicQualityType quality, MusicChargeConstant.MusicChargeType chargeType) {
        this.quality = quality;
        this.result.chargeType = chargeType;
    }

    public MusicChargeConstant.MusicChargeType getChargeType() {
        return result.chargeType;
    }

    public MusicChargeConstant.MusicQualityType getQualityType() {
        return quality;
    }

    public MusicAuthResult getAuthResult() {
        // Hands out the live result object, so setting its chargeType changes what getChargeType
        // reports.
        return result;
    }

    @Override
    public String toString() {
        // For quality HIGH and charge VIP this gives "HIGH:VIP".
        return quality + ":" + result.chargeType;
    }
}
