package cn.zenrevik.open.log;

import cn.zenrevik.base.bean.Music;

public class LogUtils {

    /** A readable description of a music for a log line. */
    public static String getMusic(Music music) {
        return music == null ? "null" : "[" + music.rid + " " + music.name + " - " + music.artist + "]";
    }
}
