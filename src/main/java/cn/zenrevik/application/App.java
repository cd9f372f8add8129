package cn.zenrevik.application;

import android.app.Application;

import cn.zenrevik.base.config.ConfMgr;

/**
 * The application base: one instance per process, reachable from code that has no context.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    /** Whether the sign-in server's debug base is used (setting "debug_server", default false). */
    public boolean isDebugServer() {
        return ConfMgr.getBoolean("", "debug_server", false);
    }
}
