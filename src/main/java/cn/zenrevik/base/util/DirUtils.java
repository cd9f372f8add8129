package cn.zenrevik.base.util;

import java.io.File;

import cn.zenrevik.application.App;

/** The app's folders by id: 7 pictures, 17 the play cache; others by their number. */
public class DirUtils {

    /** The folder's path, ending in a separator; the folder is made if missing. */
    public static String getDirectory(int id) {
        String name = id == 7 ? "picture" : id == 17 ? "playcache" : "dir" + id;
        File dir = new File(App.getApplication().getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** Deletes everything inside the folder. */
    public static void deleteFiles(int id) {
        File[] files = new File(getDirectory(id)).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
