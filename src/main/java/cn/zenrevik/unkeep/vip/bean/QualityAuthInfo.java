package cn.zenrevik.unkeep.vip.bean;

import java.io.Serializable;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

/** The charge of one quality of a music. */
public class QualityAuthInfo implements Serializable {

    private final MusicChargeConstant.MusicQualityType quality;
    private final MusicAuthResult result = new MusicAuthResult();

    public QualityAuthInfo(MusicChargeConstant.MusicQualityType quality, MusicChargeConstant.MusicChargeType chargeType) {
        this.quality = quality;
        this.result.a = chargeType;
    }

    public MusicChargeConstant.MusicChargeType f() {
        return result.a;
    }

    public MusicChargeConstant.MusicQualityType g() {
        return quality;
    }

    public MusicAuthResult h() {
        return result;
    }

    @Override
    public String toString() {
        return quality + ":" + result.a;
    }
}
