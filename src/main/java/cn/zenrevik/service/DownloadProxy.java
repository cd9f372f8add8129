package cn.zenrevik.service;

public class DownloadProxy {

    /** Qualities, lowest first; the ordinal is the quality level. */
    public enum Quality {
        Q_FLUENT, Q_LOW, Q_HIGH, Q_PERFECT, Q_LOSSLESS
    }
}
