package com.qqmusic.xpm.util;

/** Stand-in for the XPM SDK: one scroll's frames. */
public class XpmReportParams {
    public final int type;
    public final String scene;
    public int frames;
    public long durationMs;

    public XpmReportParams(int type, String scene) {
        this.type = type;
        this.scene = scene;
    }

    public float fps() {
        return frames * 1000f / durationMs;
    }
}
