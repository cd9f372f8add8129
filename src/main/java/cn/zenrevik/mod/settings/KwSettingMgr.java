/*
 * One eagerly built instance reads and writes settings through ConfMgr: generic int values by key,
 * and the download_when_play flag, which is off by default.
 */
package cn.zenrevik.mod.settings;

import cn.zenrevik.base.config.ConfMgr;

/** The app's settings, kept by ConfMgr in its default section. */
public class KwSettingMgr {

    private static final KwSettingMgr instance = new KwSettingMgr();

    public static KwSettingMgr getInstance() {
        return instance;
    }

    public int getSettingInt(String key, int def) {
        return ConfMgr.getInt("", key, def);
    }

    public void setSettingInt(String key, int value) {
        ConfMgr.setInt("", key, value, false);
    }

    /**
     * Returns false until the flag has been set.
     */
    public boolean isDownloadWhenPlay() {
        return ConfMgr.getBoolean("", "download_when_play", false);
    }

    public void setDownloadWhenPlay(boolean on) {
        ConfMgr.setBoolean("", "download_when_play", on, false);
    }
}
