package cn.zenrevik.mod.log;

import cn.zenrevik.base.log.KwLog;

import com.qqmusic.xpm.util.XpmReportParams;

/** Logs the frame rate of a list's scroll, as the XPM monitor reports it. */
public class XpmFpsLog {

    public static void send(XpmReportParams params) {
        KwLog.info("XpmFpsLog", params.scene + " type " + params.type + ": " + params.frames + " frames in "
                + params.durationMs + " ms, " + Math.round(params.fps()) + " fps");
    }
}
