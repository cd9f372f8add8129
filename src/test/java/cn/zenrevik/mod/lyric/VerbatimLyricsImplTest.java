package cn.zenrevik.mod.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VerbatimLyricsImplTest {

    static LyricsDefine.OneWord word(int startPos, int endPos, int pos, int startTime, int endTime) {
        LyricsDefine.OneWord w = new LyricsDefine.OneWord();
        w.startPos = startPos;
        w.endPos = endPos;
        w.pos = pos;
        w.startTime = startTime;
        w.endTime = endTime;
        return w;
    }

    /** Line 0 "ab cd" at 1000 with words at 0-1000 and 2000-3000, then one-word lines at 5000, 9000. */
    private VerbatimLyricsImpl threeLines() {
        VerbatimLyricsImpl lyrics = new VerbatimLyricsImpl();
        List<List<LyricsDefine.OneWord>> words = new ArrayList<>();
        words.add(Arrays.asList(word(0, 2, 0, 0, 1000), word(3, 5, 1, 2000, 3000)));
        words.add(Arrays.asList(word(0, 2, 0, 0, 4000)));
        words.add(Arrays.asList(word(0, 2, 0, 0, 4000)));
        lyrics.setLyricsInfoList(Arrays.asList("ab cd", "ef", "gh"), Arrays.asList(1000, 5000, 9000), words);
        return lyrics;
    }

    private static int[] play(VerbatimLyricsImpl lyrics, long time) {
        LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();
        boolean playing = lyrics.getNowPlaying(time, info);
        return new int[] {playing ? 1 : 0, info.lineIndex, info.percentage};
    }

    @Test
    public void nowPlayingFollowsLinesWordsOffsetAndSeekBack() {
        VerbatimLyricsImpl lyrics = threeLines();
        assertEquals("before the first line", Arrays.toString(new int[] {0, 0, 0}), Arrays.toString(play(lyrics, 500)));
        assertEquals("inside the first word", Arrays.toString(new int[] {1, 0, 25}), Arrays.toString(play(lyrics, 1500)));
        assertEquals("between words", Arrays.toString(new int[] {1, 0, 50}), Arrays.toString(play(lyrics, 2500)));
        assertEquals("after the last word", Arrays.toString(new int[] {1, 0, 100}), Arrays.toString(play(lyrics, 4500)));
        assertEquals("last line", Arrays.toString(new int[] {1, 2, 13}), Arrays.toString(play(lyrics, 9500)));
        assertEquals("seek back", Arrays.toString(new int[] {1, 0, 25}), Arrays.toString(play(lyrics, 1500)));
        lyrics.setOffset(1000);
        assertEquals("offset delays", Arrays.toString(new int[] {1, 0, 25}), Arrays.toString(play(lyrics, 2500)));
    }

    @Test
    public void clipBreaksLongLinesRebasesWordsAndClipsOnce() {
        VerbatimLyricsImpl lyrics = new VerbatimLyricsImpl();
        List<List<LyricsDefine.OneWord>> words = new ArrayList<>();
        words.add(Arrays.asList(word(0, 4, 0, 0, 500), word(5, 9, 1, 500, 1000),
                word(10, 14, 2, 1500, 2000), word(15, 19, 3, 2000, 2500)));
        words.add(Arrays.asList(word(0, 2, 0, 0, 1000)));
        lyrics.setLyricsInfoList(Arrays.asList("aaaa bbbb cccc dddd", "hi"), Arrays.asList(10000, 20000), words);

        Paint paint = new Paint();
        paint.setTextSize(KwApp.getInstance().getResources().getDimension(R.dimen.lyric_textSize) + 2);
        int maxWidth = (int) paint.measureText("aaaa bbbb cc") + 1;

        ILyrics clipped = lyrics.getClipLyrics(maxWidth);
        assertEquals(Arrays.asList("aaaa bbbb ", "cccc dddd", "hi"), clipped.getAllSentences());
        assertEquals(Arrays.asList(10000, 11500, 20000), clipped.getSenStartTime());
        List<LyricsDefine.OneWord> second = clipped.getSenWordTime().get(1);
        assertEquals(2, second.size());
        assertEquals(0, second.get(0).pos);
        assertEquals(0, second.get(0).startTime);
        assertEquals(1000, second.get(1).endTime);
        assertEquals(2, clipped.getSenWordTime().get(0).size());
        assertFalse(clipped.isOriginal());
        assertTrue(lyrics.isOriginal());
        assertNull(clipped.getClipLyrics(maxWidth));
    }
}
