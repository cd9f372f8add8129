/*
 * Holds one song's paid-access details: a list of per-quality listen entries, a list of download
 * entries, two token strings, a pay version, a new-pay flag and a timestamp. Callers fill the
 * lists through the add methods and then ask for a charge type or an auth result. Download lookups
 * always read the newest entry and ignore the quality argument. Listen lookups share a private
 * helper that maps the requested quality to an entry. An empty list reads as FREE.
 */
package cn.zenrevik.unkeep.vip.bean;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicAuthInfo implements Serializable {
    private static final long serialVersionUID = 8390526001960567663L;
    private static final String TAG = "MusicAuthInfo";
    /**
     * Starts at zero until setId is called; nothing here checks that it was set.
     */
    private long mId = 0;
    private String playTokenObect;
    private String downTokenObect;
    /**
     * Both lists are created once in the constructor and never replaced, so getters hand back the
     * same live list that the add methods write into.
     */
    private List<ListenAuthInfo> mListenAuthInfos;
    private List<DownloadAuthInfo> mDownloadAuthInfos;
    private int payVersion;
    private boolean isNewPay;
    private long timestamp;

    public MusicAuthInfo() {
        super();
        payVersion = 0;
        isNewPay = false;
        // The lists are wrapped as synchronized so single add, get and size calls from different
        // threads do not interleave.
        mListenAuthInfos = Collections
                .synchronizedList(new ArrayList<ListenAuthInfo>());
        mDownloadAuthInfos = Collections
                .synchronizedList(new ArrayList<DownloadAuthInfo>());
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPayVersion(int payVersion) {
        this.payVersion = payVersion;
    }

    public int getPayVersion() {
        return payVersion;
    }

    public void setNewPay(boolean isNewPay) {
        this.isNewPay = isNewPay;
    }

    public boolean isNewPay() {
        return isNewPay;
    }

    public void setPlayTokenObect(String playTokenObect) {
        this.playTokenObect = playTokenObect;
    }

    public String getPlayTokenObect() {
        return playTokenObect;
    }

    public void setDownTokenObect(String downTokenObect) {
        this.downTokenObect = downTokenObect;
    }

    public String getDownTokenObect() {
        return downTokenObect;
    }

    /**
     * A null list makes addAll throw, so callers must pass an empty list instead of null.
     */
    public final void addDownloadAuthInfos(List<DownloadAuthInfo> list) {
        this.mDownloadAuthInfos.addAll(list);
    }

    public final void addDownloadAuthInfo(DownloadAuthInfo downloadAuthInfo) {
        this.mDownloadAuthInfos.add(downloadAuthInfo);
    }

    /**
     * 获取下载详情
     */
    public final List<DownloadAuthInfo> getDownloadAuthInfos() {
        return mDownloadAuthInfos;
    }

    /**
     * 获取下载的收费信息（取最后一项，不区分音质）
     */
    public final MusicAuthResult getDownloadMusicAuthResult(DownloadProxy.Quality quality) {
        // The quality parameter is unused: the last added entry wins whatever quality is asked
        // for.
        int size = mDownloadAuthInfos.size();
        // With no download entries, the result is a new result marked FREE instead of null.
        if (size == 0) {
            MusicAuthResult result = new MusicAuthResult();
            result.chargeType = MusicChargeConstant.MusicChargeType.FREE;
            return result;
        }
        // Any exception from the entry's getAuthResult is swallowed and turns into a null return,
        // so callers must handle null.
        try {
            return mDownloadAuthInfos.get(size - 1).getAuthResult();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取下载的收费类型（取最后一项，不区分音质）
     */
    public final MusicChargeConstant.MusicChargeType getDownloadMusicCharType(DownloadProxy.Quality quality) {
        // FREE is the default when no download entry exists.
        MusicChargeConstant.MusicChargeType chargeTye = MusicChargeConstant.MusicChargeType.FREE;
        int size = mDownloadAuthInfos.size();
        if (size > 0) {
            chargeTye = mDownloadAuthInfos.get(size - 1).getChargeType();
        }
        return chargeTye;
    }

    public final void addListenAuthInfo(ListenAuthInfo listenAuthInfo) {
        this.mListenAuthInfos.add(listenAuthInfo);
    }

    public final void addListenAuthInfos(List<ListenAuthInfo> list) {
        this.mListenAuthInfos.addAll(list);
    }

    /**
     * 获取试听播放详情
     *
     * @return the listenAuthInfos
     */
    public final List<ListenAuthInfo> getListenAuthInfos() {
        return mListenAuthInfos;
    }

    /**
     * 通过音质获试听的收费信息
     */
    public final MusicAuthResult getListenMusicAuthResult(DownloadProxy.Quality quality) {
        // Size is read before the helper runs; both an empty list and a null match give a FREE
        // result.
        int size = mListenAuthInfos.size();
        QualityAuthInfo qualityAuthInfo = getListenAuthInfo(quality);
        try {
            if (size == 0 || qualityAuthInfo == null) {
                MusicAuthResult result = new MusicAuthResult();
                result.chargeType = MusicChargeConstant.MusicChargeType.FREE;
                return result;
            } else {
                return qualityAuthInfo.getAuthResult();
            }
        } catch (Exception e) {
            // An exception is logged and the method falls through to return null.
            LogMgr.e(TAG, e);
        }
        return null;
    }

    /**
     * 通过音质获试听的收费类型
     */
    public final MusicChargeConstant.MusicChargeType getListenMusicCharType(DownloadProxy.Quality quality) {
        // FREE is kept when the helper finds no entry, which happens only when the list is empty
        // or an exception occurs.
        MusicChargeConstant.MusicChargeType chargeTye = MusicChargeConstant.MusicChargeType.FREE;
        QualityAuthInfo qualityAuthInfo = getListenAuthInfo(quality);
        if (qualityAuthInfo != null) {
            chargeTye = qualityAuthInfo.getChargeType();
        }
        return chargeTye;
    }

    private ListenAuthInfo getListenAuthInfo(DownloadProxy.Quality quality) {
        // The quality must not be null, because ordinal is read outside the try block.
        int level = quality.ordinal();
        // The level is capped at the list size. For example, ordinal 4 with three entries becomes
        // level 3.
        if (level > mListenAuthInfos.size()) {
            level = mListenAuthInfos.size();
        }
        // The capped level is turned into a quality type, and the first entry with that type is
        // returned.
        MusicChargeConstant.MusicQualityType qualityType = QualityUtils.getQualityType(level);
        try {
            for (ListenAuthInfo listenAuthInfo : mListenAuthInfos) {
                if (listenAuthInfo.getQualityType() == qualityType) {
                    return listenAuthInfo;
                }
            }
            // 没有匹配的音质时，高音质取最后一项，否则取第一项
            if (mListenAuthInfos.size() > 0) {
                // With no type match, a level above 2 takes the last entry and any other level
                // takes the first. So capped level 3 picks the last entry, and level 1 picks the
                // first.
                return level > 2 ? mListenAuthInfos
                                .get(mListenAuthInfos.size() - 1)
                                : mListenAuthInfos.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Play prints the listen list, download prints the download list, and any other type, null
     * included, gives a fixed message.
     */
    public String toString(MusicChargeConstant.AuthType type) {
        if (type == MusicChargeConstant.AuthType.PLAY) {
            return mListenAuthInfos.toString();
        } else if (type == MusicChargeConstant.AuthType.DOWNLOAD) {
            return mDownloadAuthInfos.toString();
        } else {
            return "print MusicAuthInfos error ";
        }
    }
}
