package cn.zenrevik.unkeep.vip.charge;

public class MusicChargeConstant {

    public enum MusicChargeType {
        FREE, VIP, SONG, ALBUM
    }

    /** Quality levels, lowest first, in the order of DownloadProxy.Quality. */
    public enum MusicQualityType {
        FLUENT, LOW, HIGH, PERFECT, LOSSLESS
    }

    public enum AuthType {
        PLAY, DOWNLOAD
    }
}
