package cn.zenrevik.base.cache;

import java.io.File;

import cn.zenrevik.application.App;
import cn.zenrevik.base.util.DirUtils;

/** Named caches, each a folder under the app's cache folder. */
public class CacheMgr {

    private static final CacheMgr instance = new CacheMgr();

    public static CacheMgr getInstance() {
        return instance;
    }

    public void clearCache(String name) {
        DirUtils.delete(new File(App.getApplication().getCacheDir(), name));
    }
}
