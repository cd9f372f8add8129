package cn.zenrevik.mod.playcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.TestSongs;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.util.KwPlayController;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final List<Object> events = new ArrayList<>();
    private final PlayControlObserver observer = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_RealPlay(Music music) {
            events.add(music.name);
        }

        @Override
        public void IPlayControlObserver_PlayFailed(ErrorCode errorCode) {
            events.add(errorCode);
        }
    };
    private final IPlayControl control = ModMgr.getPlayControl();

    @Before
    public void attach() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
    }

    @After
    public void detach() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        control.stop();
    }

    private static void play(File file) {
        KwPlayController.getInstance().play(Uri.fromFile(file));
    }

    @Test
    public void playsLocalFileAndKeepsItRecent() throws IOException {
        File a = TestSongs.song("a", 60000, null);
        File b = TestSongs.song("b", 1000, null);
        play(b);
        play(a);
        assertEquals(Arrays.asList("b", "a"), events);
        assertTrue(control.isPlaying());
        assertEquals(a.getPath(), control.getNowPlayingMusic().filePath);
        assertEquals(Arrays.asList(control.getNowPlayingMusic()), control.getNowPlayingList().getMusics());
        assertEquals(60000, control.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, control.getCurrentPos());
        control.seek(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, control.getCurrentPos());
        play(b);
        List<Music> recent = ModMgr.getListMgr().getList("最近播放").getMusics();
        assertEquals(Arrays.asList(b.getPath(), a.getPath()),
                Arrays.asList(recent.get(0).filePath, recent.get(1).filePath));
        assertEquals(1, recent.stream().filter(m -> m.filePath.equals(b.getPath())).count());
    }

    @Test
    public void missingUnreadableAndFailingFilesReportTheirCode() throws IOException {
        play(new File(TestSongs.song("c", 1000, null).getParent(), "none.mp3"));
        File bad = TestSongs.song("bad", 1000, null);
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("no decoder"));
        play(bad);
        assertFalse(control.isPlaying());
        File broken = TestSongs.song("broken", 5000, null);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        info.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), info);
        play(broken);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(Arrays.asList(ErrorCode.FILENOTEXIST, ErrorCode.NO_DECODER, "broken", ErrorCode.DECODE_FAILE), events);
        assertFalse(control.isPlaying());
    }

    @Test
    public void miniPlayBarShowsTitleAndPausesAndResumes() throws IOException {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_small_playcontrol, null);
        PlayController bar = new PlayController(root);
        bar.setParentPagePath("MAIN_MINE");
        TextView title = root.findViewById(R.id.tv_play_title);
        View button = root.findViewById(R.id.btn_play_pause);
        play(TestSongs.song("first", 9000, null));
        assertEquals("first", title.getText().toString());
        button.performClick();
        assertFalse(control.isPlaying());
        button.performClick();
        assertTrue(control.isPlaying());
        assertTrue(ShadowLog.getLogsForTag("PlayController").get(0).msg.startsWith("MAIN_MINE"));
        bar.release();
        play(TestSongs.song("second", 9000, null));
        assertEquals("first", title.getText().toString());
        control.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void serviceConnectionPlaysTheLastSongAgainAndExitStopsAll() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, PlayService.class);
        assertNotNull(app.getPackageManager().resolveService(new Intent().setComponent(name), 0));
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(PlayService.class).onBind(null));
        File last = TestSongs.song("last", 9000, null);
        play(last);
        control.stop();
        PlayerStateManager.getInstance().setAutoPlay(true);
        MainService.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainService.isRemoteServiceConnected());
        assertTrue(control.isPlaying());
        assertEquals(last.getPath(), control.getNowPlayingMusic().filePath);
        KwApp.getInstance().exitApp();
        assertFalse(control.isPlaying());
        assertFalse(MainService.isRemoteServiceConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
