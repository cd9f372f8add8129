/*
 * Creates the single LyricsMgr lazily on the first request, under the class lock, and hands that
 * same instance to every later caller.
 */
package cn.zenrevik.mod;

import cn.zenrevik.mod.lyric.LyricsMgr;

/** The car app's own modules. */
public class CarModMgr {

    private static LyricsMgr lyricsMgr;

    public static synchronized LyricsMgr getLyricsMgr() {
        if (lyricsMgr == null) {
            lyricsMgr = new LyricsMgr();
        }
        return lyricsMgr;
    }
}
