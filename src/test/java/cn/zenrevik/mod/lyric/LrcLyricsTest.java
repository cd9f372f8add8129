package cn.zenrevik.mod.lyric;

import static org.junit.Assert.*;

import android.graphics.Paint;
import android.net.Uri;

import cn.zenrevik.TestSongs;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.util.KwPlayController;
import cn.zenrevik.mod.CarModMgr;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.message.KwMessageID;
import cn.zenrevik.core.messagemgr.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LrcLyricsTest {

    static final String LRC = "\uFEFF[ti:Song]\n[ar:Singer]\r\n[al:Album]\n[by:Maker]\n[offset:-500]\n"
            + "[00:01.00]<00:01.00>ab <00:02.00>cd<00:03.00>\n[00:05]e<00:06.00>f\nnot a line\n[00:09.5]gh\n"
            + "[00:20.000]<00:20.00>aaaa <00:21.00>bbbb <00:22.00>cccc <00:23.00>dddd<00:24.00>\n";

    private static String words(List<LyricsDefine.OneWord> line) {
        StringBuilder s = new StringBuilder();
        for (LyricsDefine.OneWord w : line) {
            s.append(w.pos).append(':').append(w.startPos).append('-').append(w.endPos)
                    .append('@').append(w.startTime).append('-').append(w.endTime).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void songStartLoadsItsLrcOrFails() throws Exception {
        List<Object> got = new ArrayList<>();
        ILyricsObserver observer = new ILyricsObserver() {
            public void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus s, ILyrics old, ILyrics lrc, boolean first) {
                got.add(s);
                got.add(lrc);
            }
            public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus s, String url) {}
            public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus s, List<LyricsDefine.LyricsListItem> l) {}
        };
        MessageManager.getInstance().attachMessage(KwMessageID.OBSERVER_LYRICS, observer);
        LyricsMgr lyrics = CarModMgr.getLyricsMgr();
        KwPlayController.getInstance().play(Uri.fromFile(TestSongs.song("song", 30000, LRC)));
        assertEquals(LyricsDefine.LyricsSearchStatus.SEARCHING, lyrics.getLyricsSearchStatus());
        TestSongs.until(() -> !got.isEmpty());
        assertEquals(LyricsDefine.LyricsSearchStatus.SUCCESS, lyrics.getLyricsSearchStatus());
        assertEquals(Arrays.asList(LyricsDefine.DownloadStatus.SUCCESS, lyrics.getExtLyrics()), got);
        assertEquals("Song", lyrics.getExtLyrics().getSongName());
        KwPlayController.getInstance().play(Uri.fromFile(TestSongs.song("plain", 30000, null)));
        TestSongs.until(() -> got.size() > 2);
        assertEquals(LyricsDefine.LyricsSearchStatus.FAIL, lyrics.getLyricsSearchStatus());
        assertNull(lyrics.getExtLyrics());
        MessageManager.getInstance().detachMessage(KwMessageID.OBSERVER_LYRICS, observer);
        ModMgr.getPlayControl().stop();
    }

    @Test
    public void parserReadsTagsLinesAndWordTimes() {
        VerbatimLyricsImpl lyrics = LrcParser.parse(LRC);
        assertEquals(Arrays.asList("Song", "Singer", "Album", "Maker", -500L), Arrays.asList(lyrics.getSongName(),
                lyrics.getArtist(), lyrics.getAlbum(), lyrics.getBy(), lyrics.getOffset()));
        assertEquals(Arrays.asList("ab cd", "ef", "gh", "aaaa bbbb cccc dddd"), lyrics.getAllSentences());
        assertEquals(Arrays.asList(1000, 5000, 9500, 20000), lyrics.getSenStartTime());
        List<List<LyricsDefine.OneWord>> w = lyrics.getSenWordTime();
        assertEquals("0:0-3@0-1000 1:3-5@1000-2000", words(w.get(0)));
        assertEquals("0:0-1@0-1000 1:1-2@1000-4500", words(w.get(1)));
        assertEquals("0:0-2@0-10500", words(w.get(2)));
        assertEquals("3:15-19@3000-4000", words(w.get(3).subList(3, 4)));
        assertEquals("0:0-2@0-0", words(LrcParser.parse("[01:02.3]hi").getSenWordTime().get(0)));
        assertEquals(62300, (int) LrcParser.parse("[01:02.3]hi").getSenStartTime().get(0));
        assertNull(LrcParser.parse("[ti:none]\nno times"));
    }

    private static String at(ILyrics lyrics, long time) {
        LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();
        return lyrics.getNowPlaying(time, info) + " " + info.lineIndex + " " + info.percentage;
    }

    @Test
    public void parsedLyricsFollowPlayAndClipLongLines() {
        VerbatimLyricsImpl lyrics = LrcParser.parse(LRC);
        // offset -500: 1000 ms of play is 1500 ms of lyrics, the middle of the word "ab "
        assertEquals(Arrays.asList("false 0 0", "true 0 25", "true 0 75", "true 0 100", "true 1 57", "true 2 0", "true 0 5"),
                Arrays.asList(at(lyrics, 0), at(lyrics, 1000), at(lyrics, 2000), at(lyrics, 3000),
                        at(lyrics, 6000), at(lyrics, 9000), at(lyrics, 600)));

        Paint paint = new Paint();
        paint.setTextSize(KwApp.getInstance().getResources().getDimension(R.dimen.lyric_textSize) + 2);
        ILyrics clipped = lyrics.getClipLyrics((int) paint.measureText("aaaa bbbb cc") + 1);
        assertEquals(Arrays.asList("aaaa bbbb ", "cccc dddd"), clipped.getAllSentences().subList(3, 5));
        assertEquals(Arrays.asList(20000, 22000), clipped.getSenStartTime().subList(3, 5));
        assertEquals("0:10-15@0-1000 1:15-19@1000-2000", words(clipped.getSenWordTime().get(4)));
        assertNull(clipped.getClipLyrics(10));
    }
}
