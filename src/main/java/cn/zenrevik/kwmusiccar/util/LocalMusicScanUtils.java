/*
 * Walks the external Music folder on a pool thread, turning audio files, matched by extension,
 * into Music entries. It then swaps them into the local list through MessageManager. The scanned
 * flag makes checkScan start at most one scan, while startScan and media broadcasts always start
 * another.
 */
package cn.zenrevik.kwmusiccar.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.list.ListMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fills the list "本地音乐" with the audio files under the external Music folder, scanned on a
 * worker thread. A registered activity rescans when storage is mounted or the media scan ends.
 */
public class LocalMusicScanUtils {

    private static final LocalMusicScanUtils instance = new LocalMusicScanUtils();
    /**
     * Compared after lower-casing, so "Song.MP3" matches "mp3".
     */
    private static final List<String> AUDIO = Arrays.asList("mp3", "flac", "wav", "m4a", "aac", "ogg", "ape", "wma");

    private boolean scanned;

    /**
     * Any registered media broadcast starts a fresh scan.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startScan();
        }
    };

    public static LocalMusicScanUtils getInstance() {
        return instance;
    }

    public void startScan() {
        scan(null);
    }

    /** Scans unless a scan has been done; done (may be null) runs on the main thread after. */
    public void checkScan(Runnable done) {
        if (!scanned) {
            scan(done);
        } else if (done != null) {
            done.run();
        }
    }

    private void scan(final Runnable done) {
        // Set before the work starts, so a checkScan made while a scan is running does not start a
        // second one.
        scanned = true;
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
            @Override
            public void call() {
                final List<Music> found = new ArrayList<>();
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), found);
                MessageManager.getInstance().asyncRun(0, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // The list is cleared and refilled in one step after the walk ends, not
                        // updated file by file.
                        List<Music> local = ModMgr.getListMgr().getList(ListMgr.LOCAL).getMusics();
                        local.clear();
                        local.addAll(found);
                        if (done != null) {
                            done.run();
                        }
                    }
                });
            }
        });
    }

    private static void collect(File dir, List<Music> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which then adds nothing.
        if (files == null) {
            return;
        }
        // Sorting puts songs in name order within each folder, with subfolders walked where they
        // fall in that order.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, found);
            } else if (AUDIO.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                found.add(KwPlayController.musicOf(file));
            }
        }
    }

    public void register(Activity activity) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount and scanner broadcasts carry a file: Uri, so without this scheme the filter
        // matches none of them.
        filter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver states that it is exported, since these broadcasts come
            // from the system.
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    public void unregister(Activity activity) {
        // Must pair with register on the same activity; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(receiver);
    }
}
