package cn.zenrevik.mod;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.media.session.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.view.*;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.uilib.DrawLyricView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.core.messagemgr.*;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.util.*;
import cn.zenrevik.mod.lyric.*;
import cn.zenrevik.mod.lyric.LyricsDefine.*;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;
import cn.zenrevik.mod.message.KwMessageID;
import cn.zenrevik.mod.playcontrol.*;
import cn.zenrevik.service.*;
import cn.zenrevik.service.PlayDelegate.ErrorCode;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final IPlayControl control = ModMgr.getPlayControl();
    private DrawLyricView view;
    private final List<Object> events = new ArrayList<>();
    private final PlayControlObserver observer = new PlayControlObserver() {
        public void IPlayControlObserver_RealPlay(Music music) {
            events.add(music.name);
        }

        public void IPlayControlObserver_PlayFailed(ErrorCode errorCode) {
            events.add(errorCode);
        }
    };

    static File song(String name, int ms, String lrc) throws IOException {
        if (lrc != null) {
            write(name + ".lrc", lrc);
        }
        File file = write(name + ".mp3", "ID3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    static File write(String path, String text) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static void play(File file) {
        KwPlayController.getInstance().play(Uri.fromFile(file));
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(20);
        }
    }

    private static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        ModMgr.getListMgr().getList(list).getMusics().forEach(m -> names.add(m.name));
        return names;
    }

    @Before
    public void attach() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
    }

    @After
    public void detach() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        if (view != null) {
            view.release();
        }
        control.stop();
    }

    @Test
    public void playsFileAndKeepsItRecent() throws IOException {
        play(song("b", 1000, null));
        play(song("a", 60000, null));
        assertEquals(asList("b", "a"), events);
        assertSame(control.getNowPlayingMusic(), control.getNowPlayingList().getMusics().get(0));
        assertEquals(60000, control.getDuration());
        idle(1500);
        assertEquals(1500, control.getCurrentPos());
        control.seek(30000);
        idle(0);
        assertEquals(30000, control.getCurrentPos());
        play(song("b", 1000, null));
        assertEquals(asList("b", "a"), names("最近播放").subList(0, 2));
        assertEquals(1, Collections.frequency(names("最近播放"), "b"));
    }

    @Test
    public void failuresReportTheirCode() throws IOException {
        play(new File(app.getCacheDir(), "none.mp3"));
        play(write("unknown.mp3", "?"));
        File broken = song("broken", 5000, null);
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(broken.getPath())).scheduleErrorAtOffset(1000, 1, 0);
        play(broken);
        idle(1200);
        assertEquals(asList(ErrorCode.FILENOTEXIST, ErrorCode.NO_DECODER, "broken", ErrorCode.DECODE_FAILE), events);
        assertFalse(control.isPlaying());
    }

    @Test
    public void miniPlayBar() throws Exception {
        View root = LayoutInflater.from(app).inflate(R.layout.layout_small_playcontrol, null);
        PlayController bar = new PlayController(root);
        bar.setParentPagePath("MAIN_MINE");
        TextView title = root.findViewById(R.id.tv_play_title);
        play(song("first", 9000, null));
        assertEquals("first", title.getText().toString());
        root.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(control.isPlaying());
        root.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(control.isPlaying());
        assertTrue(ShadowLog.getLogsForTag("PlayController").get(0).msg.startsWith("MAIN_MINE"));
        bar.release();
        play(song("second", 9000, null));
        assertEquals("first", title.getText().toString());
        until(() -> CarModMgr.getLyricsMgr().getLyricsSearchStatus() != LyricsSearchStatus.SEARCHING);
        control.stop();
        idle(0);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void localScan() throws Exception {
        write("one.mp3", "x");
        write("album/two.FLAC", "x");
        write("cover.jpg", "x");
        LocalMusicScanUtils scan = LocalMusicScanUtils.getInstance();
        java.lang.reflect.Field done = LocalMusicScanUtils.class.getDeclaredField("scanned");
        done.setAccessible(true);
        done.set(scan, false); // a new start: the first check scans
        scan.checkScan(null);
        until(() -> names("本地音乐").size() == 2);
        assertEquals(asList("two", "one"), names("本地音乐"));
        File three = write("three.ogg", "x");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        scan.register(activity);
        Intent scanned = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(three.getParentFile()));
        app.sendBroadcast(scanned);
        until(() -> names("本地音乐").size() == 3);
        assertEquals(3, names("本地音乐").size());
        scan.unregister(activity);
        assertTrue(shadowOf(app).getReceiversForIntent(scanned).isEmpty());
    }

    @Test
    public void serviceAutoPlaysAndExitStops() throws IOException {
        ComponentName name = new ComponentName(app, PlayService.class);
        assertNotNull(app.getPackageManager().resolveService(new Intent().setComponent(name), 0));
        shadowOf(app).setComponentNameAndServiceForBindService(name, Robolectric.setupService(PlayService.class).onBind(null));
        play(song("last", 9000, null));
        control.stop();
        PlayerStateManager.getInstance().setAutoPlay(true);
        MainService.connect();
        idle(0);
        assertTrue(MainService.isRemoteServiceConnected());
        assertTrue(control.isPlaying());
        assertEquals("last", control.getNowPlayingMusic().name);
        KwApp.getInstance().exitApp();
        assertFalse(control.isPlaying() || MainService.isRemoteServiceConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void mediaSessionControlsPlayer() throws Exception {
        play(song("session", 9000, null));
        ReflectionHelpers.setStaticField(KwMediaSessionService.class, "session", null);
        KwMediaSessionService.connect();
        MediaSession session = ReflectionHelpers.getStaticField(KwMediaSessionService.class, "session");
        assertTrue(session.isActive());
        // the session's binder, as the media system calls it
        ISessionCallback binder = ReflectionHelpers.getField(session, "mCbStub");
        binder.onPause("car", 1, 1);
        idle(0);
        assertFalse(control.isPlaying());
        binder.onPlay("car", 1, 1);
        binder.onSeekTo("car", 1, 1, 4000);
        idle(0);
        assertTrue(control.isPlaying());
        assertEquals(4000, control.getCurrentPos());
    }

    static final String LRC = "\uFEFF[ti:Song]\n[ar:Singer]\r\n[al:Album]\n[by:Maker]\n[offset:-500]\n"
            + "[00:01.00]<00:01.00>ab <00:02.00>cd<00:03.00>\n[00:05]e<00:06.00>f\nno time\n[00:09.5]gh\n"
            + "[00:20.000]<00:20.00>aaaa <00:21.00>bbbb <00:22.00>cccc <00:23.00>dddd";

    private static String words(List<OneWord> line) {
        StringBuilder s = new StringBuilder();
        for (OneWord w : line) {
            s.append(String.format(" %d:%d-%d@%d-%d", w.pos, w.startPos, w.endPos, w.startTime, w.endTime));
        }
        return s.toString().trim();
    }

    @Test
    public void lyricsLoadOnPlay() throws Exception {
        List<Object> got = new ArrayList<>();
        ILyricsObserver observer = new ILyricsObserver() {
            public void ILyricObserver_Lyrics(DownloadStatus s, ILyrics old, ILyrics lrc, boolean first) {
                got.addAll(asList(s, lrc, first));
            }
            public void ILyricObserver_HeadPic(DownloadStatus s, String url) {}
            public void ILyricObserver_SearchList(DownloadStatus s, List<LyricsListItem> l) {}
        };
        MessageManager.getInstance().attachMessage(KwMessageID.OBSERVER_LYRICS, observer);
        LyricsMgr lyrics = CarModMgr.getLyricsMgr();
        play(song("song", 30000, LRC));
        assertEquals(LyricsSearchStatus.SEARCHING, lyrics.getLyricsSearchStatus());
        until(() -> !got.isEmpty());
        assertEquals(LyricsSearchStatus.SUCCESS, lyrics.getLyricsSearchStatus());
        assertEquals(asList(DownloadStatus.SUCCESS, lyrics.getExtLyrics(), true), got);
        play(song("plain", 30000, null));
        until(() -> got.size() > 3);
        assertEquals(LyricsSearchStatus.FAIL, lyrics.getLyricsSearchStatus());
        MessageManager.getInstance().detachMessage(KwMessageID.OBSERVER_LYRICS, observer);
    }

    @Test
    public void parserReadsTagsLinesAndWords() {
        VerbatimLyricsImpl lyrics = LrcParser.parse(LRC);
        assertEquals(asList("Song", "Singer", "Album", "Maker", -500L), asList(lyrics.getSongName(),
                lyrics.getArtist(), lyrics.getAlbum(), lyrics.getBy(), lyrics.getOffset()));
        assertEquals(asList("ab cd", "ef", "gh", "aaaa bbbb cccc dddd"), lyrics.getAllSentences());
        assertEquals(asList(1000, 5000, 9500, 20000), lyrics.getSenStartTime());
        List<List<OneWord>> w = lyrics.getSenWordTime();
        assertEquals("0:0-3@0-1000 1:3-5@1000-2000", words(w.get(0)));
        assertEquals("0:0-1@0-1000 1:1-2@1000-4500", words(w.get(1)));
        assertEquals("0:0-2@0-10500", words(w.get(2)));
        assertNull(LrcParser.parse("[ti:none]\nno times"));
    }

    private static String at(ILyrics lyrics, long time) {
        LyricsPlayInfo info = new LyricsPlayInfo();
        return lyrics.getNowPlaying(time, info) + " " + info.lineIndex + " " + info.percentage;
    }

    @Test
    public void parsedLyricsPlayAndClip() {
        VerbatimLyricsImpl lyrics = LrcParser.parse(LRC);
        // offset -500 puts 1000 in the word "ab "; then line 1's second word; then a seek back
        assertEquals(asList("true 0 25", "true 1 57", "true 0 5"), asList(at(lyrics, 1000), at(lyrics, 6000), at(lyrics, 600)));
        Paint paint = new Paint();
        paint.setTextSize(app.getResources().getDimension(R.dimen.lyric_textSize) + 2);
        ILyrics clipped = lyrics.getClipLyrics((int) paint.measureText("aaaa bbbb cc") + 1);
        assertEquals(asList("aaaa bbbb ", "cccc dddd"), clipped.getAllSentences().subList(3, 5));
        assertEquals("0:10-15@0-1000 1:15-19@1000-1000", words(clipped.getSenWordTime().get(4)));
        assertNull(clipped.getClipLyrics(10));
    }

    private void view(boolean lyrics) throws Exception {
        DeviceUtils.init(app);
        control.stop();
        view = new DrawLyricView(app, null);
        view.layout(0, 0, 400, 200);
        if (lyrics) {
            play(song("drawn", 20000, "[00:01.00]ab cd\n[00:05.00]ef\n[00:09.00]gh"));
            until(() -> CarModMgr.getLyricsMgr().getLyricsSearchStatus() == LyricsSearchStatus.SUCCESS);
            idle(100);
            seek(6000);
            draw();
        }
    }

    private void seek(int pos) {
        control.seek(pos);
        idle(0);
    }

    /** Texts drawn; "*" marks current_lyric, "*part" clipped to the sung part. */
    private List<String> draw() {
        List<String> texts = new ArrayList<>();
        int current = app.getColor(R.color.current_lyric);
        view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(paint.getColor() != current ? text : text + (getClipBounds().right < 400 ? "*part" : "*"));
            }
        });
        return texts;
    }

    private boolean touch(int action, float y) {
        return view.onTouch(view, MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    private int drag(int dy) {
        seek(6000);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 106);
        touch(MotionEvent.ACTION_MOVE, 106 + dy);
        touch(MotionEvent.ACTION_UP, 106 + dy);
        idle(0);
        return control.getCurrentPos();
    }

    @Config(qualifiers = "w800dp-h600dp")
    @Test
    public void lyricViewDrawsAndRefreshes() throws Exception {
        view(false);
        assertEquals(asList(app.getString(R.string.play_slogan)), draw());
        view.release();
        view(true);
        seek(7000);
        assertEquals(asList("ab cd", "ef*part", "ef", "gh"), draw());
        shadowOf(view).clearWasInvalidated();
        idle(100);
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void smallScreenAndDragToSeek() throws Exception {
        view(true);
        assertEquals(asList("ab cd", "ef*", "gh"), draw());
        // 48 px lines: half a line down and up, 1.5 lines down and up, past the first and last
        assertEquals(asList(5500, 7500, 3000, 14500, 0, 20000),
                asList(drag(24), drag(-24), drag(72), drag(-72), drag(200), drag(-200)));
    }
}
