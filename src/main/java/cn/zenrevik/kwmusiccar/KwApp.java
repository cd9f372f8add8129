package cn.zenrevik.kwmusiccar;

import cn.zenrevik.application.App;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.service.MainService;

public class KwApp extends App {

    private static boolean foreground;

    public static KwApp getInstance() {
        return (KwApp) App.getInstance();
    }

    /** Stops playback and the play service, then ends the process (never System.exit). */
    public void exitApp() {
        ModMgr.getPlayControl().stop();
        MainService.disconnect();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Whether a page of the app is on screen. */
    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isForeground() {
        return foreground;
    }
}
