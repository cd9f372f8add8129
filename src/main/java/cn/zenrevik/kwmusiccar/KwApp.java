package cn.zenrevik.kwmusiccar;

import cn.zenrevik.application.App;

public class KwApp extends App {

    public static KwApp getInstance() {
        return (KwApp) App.getInstance();
    }

    /** Ends the process. Never System.exit, which would end a test JVM too. */
    public void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
