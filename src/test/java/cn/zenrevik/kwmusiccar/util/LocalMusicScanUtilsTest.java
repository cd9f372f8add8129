package cn.zenrevik.kwmusiccar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.zenrevik.TestSongs;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.ModMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicScanUtilsTest {

    private static List<String> local() {
        List<String> names = new ArrayList<>();
        for (Music music : ModMgr.getListMgr().getList("本地音乐").getMusics()) {
            names.add(music.name);
        }
        return names;
    }

    @Test
    public void scanFillsLocalListAndRescansForItsActivity() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        TestSongs.write(new File(dir, "one.mp3"), "x");
        TestSongs.write(new File(dir, "album/two.FLAC"), "x");
        TestSongs.write(new File(dir, "cover.jpg"), "x");
        LocalMusicScanUtils scan = LocalMusicScanUtils.getInstance();
        scan.startScan();
        TestSongs.until(() -> local().size() == 2);
        assertEquals("[two, one]", local().toString());

        TestSongs.write(new File(dir, "three.ogg"), "x");
        boolean[] done = {false};
        scan.checkScan(() -> done[0] = true);
        assertTrue("done without a new scan", done[0] && local().size() == 2);

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        scan.register(activity);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(dir)));
        TestSongs.until(() -> local().size() == 3);
        assertEquals(3, local().size());
        scan.unregister(activity);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir))).isEmpty());
    }
}
