/*
 * Serializable holder of one charge type, filled by QualityAuthInfo and handed out through
 * getAuthResult.
 */
package cn.zenrevik.unkeep.vip.bean;

import java.io.Serializable;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

public class MusicAuthResult implements Serializable {

    /** What the music costs. */
    public MusicChargeConstant.MusicChargeType chargeType;
}
