/*
 * Lazily creates the app's single play control and list manager on the first request, under the
 * class lock, and forwards settings access to the KwSettingMgr singleton.
 */
package cn.zenrevik.mod;

import cn.zenrevik.mod.list.ListMgr;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.playcontrol.PlayControlImpl;
import cn.zenrevik.mod.settings.KwSettingMgr;

/** The app's modules. */
public class ModMgr {

    private static IPlayControl playControl;
    private static ListMgr listMgr;

    public static synchronized IPlayControl getPlayControl() {
        if (playControl == null) {
            playControl = new PlayControlImpl();
        }
        return playControl;
    }

    public static synchronized ListMgr getListMgr() {
        if (listMgr == null) {
            listMgr = new ListMgr();
        }
        return listMgr;
    }

    /**
     * Not synchronized, since KwSettingMgr builds its instance when its class loads.
     */
    public static KwSettingMgr getSettingMgr() {
        return KwSettingMgr.getInstance();
    }
}
