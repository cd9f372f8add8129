/*
 * Holds word-by-word timed lyrics and maps a playback time to the current line and a progress
 * percentage. The data is three parallel lists: line texts, each line's start time, and word
 * timings measured from that line's start. getNowPlayingExt keeps the current line index and its
 * start and next-line times in hitSentence, lastHitTime and nextHitTime, so that forward playback
 * usually takes a quick path. setLyricsInfoList resets that cache and must run before any lookup.
 * getClipLyrics builds a second instance whose lines are wrapped to a pixel width, with each
 * line's words split across the pieces and their positions and times rebased.
 */
package cn.zenrevik.mod.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.R;

import java.util.ArrayList;
import java.util.List;

public final class VerbatimLyricsImpl implements ILyrics {

    private String songName = null; // 歌名
    private String album = null; // 专辑名字
    private String artist = null; // 演唱者
    private String by = null; // 逐词歌词制作人
    /**
     * Subtracted from every playback time before lookup, so a larger value makes each line match
     * later; it is set from the "offset" ID tag or by setOffset.
     */
    private long offset = 0; // 歌词的offset，用于调节歌词提前或者延迟显示
    
    private List<String> lyricsList = null; // 歌词内容（行）
    private List<Integer> timeList = null; // 歌词每一行起始时间
    /**
     * One list per line; each word's startTime and endTime are measured from its line's entry in
     * timeList, and pos is its index within the line, which is how getNowPlaying reads them.
     */
    private List<List<LyricsDefine.OneWord>> wordList = null; // 歌词每一个字的内容
    
    private int hitSentence = 0; // 当前歌词进度所在的歌词行
    /**
     * Integer.MAX_VALUE means no line is loaded; together with nextHitTime it brackets the
     * half-open window [lastHitTime, nextHitTime) in which hitSentence stays current.
     */
    private Integer lastHitTime = Integer.MAX_VALUE; // 当前歌词进度所在行的起始时间
    private Integer nextHitTime = Integer.MAX_VALUE; // 当前歌词进度所在行的下一行起始时间
    
    /**
     * Set to false once createClipLyrics has produced wrapped lines; getClipLyrics will not wrap
     * an instance that is not original.
     */
    private boolean isOriginalLyrics = true; // 是否原始歌词 
    
    /**
     * 获取下一个命中的时间
     */
    private Integer getNextHitTime(int next_start) {
        if (next_start < 0) {
            return Integer.MAX_VALUE;
        }
        // Indexes past the last line yield Integer.MAX_VALUE, so the last line's window never
        // closes.
        if (next_start < this.timeList.size())
            return this.timeList.get(next_start);
        else
            return Integer.MAX_VALUE;
    }
    
    /**
     * One piece of a wrapped line: its [startPos, endPos) character range in the source line and
     * its text; measuredWidth is the piece's share of the line's character count, not a pixel
     * width.
     */
    class BreakInfo {
        int startPos;
        int endPos;
        String text;
        float measuredWidth;
    }
    
    /**
     * 断行一行歌词
     * @param text 歌词内容
     * @param start 断行起始位置
     * @param maxWidth 最大宽度
     * @param textPaint 文字样式
     * @return 本次断行的长度
     */
    public int breakLineLyrics(String text, int start, int maxWidth, Paint textPaint) {
        if (text == null || textPaint == null)
            return 0;
        if (start >= text.length())
            return 0;
        
        String breakText = text.substring(start < 0 ? 0 : start);
        // Paint.breakText counts how many leading characters fit within maxWidth pixels.
        int width = textPaint.breakText(breakText, true, maxWidth, null);
        // Only a partial fit needs a break; if everything fits, or not even one character fits,
        // the method returns 0.
        if (width < breakText.length() && width > 0) {
            // 向前找到可以作为行尾的字符
            for (int i = width - 1; i >= 0; --i) {
                char c = breakText.charAt(i);
                // Walks back so that a piece never ends on a character that StringUtils marks as
                // no-break; if every candidate is such a character, the method falls through to 0.
                // The returned length is counted from start, not from the beginning of text.
                if (!StringUtils.isNoBreakChar(c)) {
                    return i + 1;
                }
            }
        }
        // 剩余内容一行可以显示完或无法断行时返回0
        return 0;
    }

    /**
     * Calls the single-step overload until it returns 0, then appends the remainder; returns null
     * when the first call already returns 0, meaning the whole line fits or cannot be broken.
     * Example: for a 20-character line where 12 characters fit and the 12th may end a line, the
     * pieces are [0,12) and [12,20), with measuredWidth 0.6 and 0.4.
     */
    public List<BreakInfo> breakLineLyrics(String text, int maxWidth, Paint textPaint) {
        List<BreakInfo> breakInfos = null;
        int len = 0;
        int startPos = 0;
        while ((len = breakLineLyrics(text, startPos, maxWidth, textPaint)) != 0) {
            if (breakInfos == null)
                breakInfos = new ArrayList<BreakInfo>();
            
            BreakInfo info = new BreakInfo();

            info.measuredWidth = (len * 1.0f / text.length());

            int endPos = startPos + len;

            info.startPos = startPos;
            info.endPos = endPos;
                        
            if (endPos == text.length()) {
                info.text = text.substring(startPos);
                breakInfos.add(info);
                return breakInfos;
            }
            
            info.text = text.substring(startPos, endPos);
            breakInfos.add(info);
            
            startPos = endPos;
        }
        
        // A non-zero startPos means at least one break happened, so the unbroken tail becomes the
        // last piece.
        if (startPos != 0) {
            BreakInfo info = new BreakInfo();
            
            info.text = text.substring(startPos);
            info.measuredWidth = ((text.length() - startPos) * 1.0f / text.length());
            info.startPos = startPos;
            info.endPos = text.length();
            breakInfos.add(info);
        }
        
        return breakInfos;
    }
    
    /**
     * 创建剪切后的逐字歌词，主要是歌词断行。
     */
    public boolean createClipLyrics(VerbatimLyricsImpl clipSrc, int maxWidth) {
        if (clipSrc == null)
            return false;
        
        // 初始化参数
        this.songName = clipSrc.getSongName();
        this.album = clipSrc.getAlbum();
        this.artist = clipSrc.getArtist();
        this.by = clipSrc.getBy();
        this.offset = clipSrc.getOffset();
        
        List<String> slist = clipSrc.getAllSentences();
        List<Integer> oriTimeList = clipSrc.getSenStartTime();
        List<List<LyricsDefine.OneWord>> oriWordList = clipSrc.getSenWordTime();
        LyricsDefine.OneWord srcWord = null;
        
        // A source with no lyrics gives an empty copy that stays original, and this still counts
        // as success.
        if (slist == null || oriTimeList == null || oriWordList == null) {
            this.setLyricsInfoList(null, null, null);
            isOriginalLyrics = true;
            return true;
        }
        
        List<String> lyrics = new ArrayList<String>();
        List<Integer> time = new ArrayList<Integer>();
        List<List<LyricsDefine.OneWord>> words = new ArrayList<List<LyricsDefine.OneWord>>();
        
        // 计算断行
        Paint textPaint = new Paint();
        // Measures text two pixels larger than the lyric dimension, so breaks come slightly
        // earlier than the drawn size alone would need.
        textPaint.setTextSize(KwApp.getInstance().getResources().getDimension(R.dimen.lyric_textSize) + 2);
        for(int i = 0; i < slist.size(); i++) {
            String lyric = slist.get(i);
            List<BreakInfo> breaks = breakLineLyrics(lyric, maxWidth, textPaint);
            // A line that needs no break is kept with its original start time and its original
            // word list object.
            if (breaks == null) {
                lyrics.add(lyric);
                time.add(oriTimeList.get(i));
                words.add(oriWordList.get(i));
            } else {
                // This offset is the index of the first source word in the current piece and hides
                // the field of the same name; lastStartTime is that word's time within the
                // original line and is used to rebase the piece's word times to zero.
                int offset = 0;
                int endPos = 0;
                Integer startTime = oriTimeList.get(i);
                List<LyricsDefine.OneWord> oriWords = oriWordList.get(i);
                Integer lastStartTime = 0;
                
                for (BreakInfo breakInfo : breaks) {
                    endPos = breakInfo.endPos;
                    
                    List<LyricsDefine.OneWord> sentenceWords = new ArrayList<LyricsDefine.OneWord>();
                    
                    for (int j = offset; j < oriWords.size(); j++) {
                        srcWord = oriWords.get(j);
                        // A word belongs to a piece only if it ends within that piece; the first
                        // word that ends later starts the next piece, and srcWord keeps pointing
                        // at it after the break.
                        if (endPos < srcWord.endPos) {
                            offset = j;
                            break;
                        }
                        
                        LyricsDefine.OneWord oneWord = new LyricsDefine.OneWord();
                        
                        oneWord.startPos = srcWord.startPos;
                        oneWord.endPos = srcWord.endPos;
                        
                        // Positions and times become relative to the piece, matching how
                        // getNowPlaying reads them.
                        oneWord.pos = srcWord.pos - offset;
                        oneWord.startTime = srcWord.startTime - lastStartTime;
                        oneWord.endTime = srcWord.endTime - lastStartTime;

                        sentenceWords.add(oneWord);
                    }
                    
                    lyrics.add(breakInfo.text);
                    time.add(startTime);
                    words.add(sentenceWords);
                    
                    if (srcWord != null) {
                        // srcWord is the word that stopped the loop, so the next piece starts when
                        // that word starts. Example: for a line at 10000 ms whose word 3 starts
                        // 1500 ms in and ends past the break, the next piece starts at 11500, and
                        // word 3 is copied with pos 0 and startTime 0.
                        startTime = oriTimeList.get(i) + srcWord.startTime;
                        lastStartTime = srcWord.startTime;
                    }
                }
            }
        }

        this.setLyricsInfoList(lyrics, time, words);
        isOriginalLyrics = false;
        
        return true;
    }
    
    /**
     * Applies one LRC-style ID tag; unknown ids are ignored, as are empty ids or values, and an
     * offset that does not parse as a long becomes 0.
     */
    void setIDTag(String id, String text) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(text))
            return;
        if (id.equals("ti"))
            this.songName = text;
        else if (id.equals("al"))
            this.album = text;
        else if (id.equals("ar"))
            this.artist = text;
        else if (id.equals("by"))
            this.by = text;
        else if (id.equals("offset")) {
            try {
                this.offset = Long.valueOf(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.offset = 0;
            }
        }
    }
    
    public void setLyricsInfoList(List<String> lyricsList, List<Integer> timeList,
    List<List<LyricsDefine.OneWord>> wordList) {
    	// Resetting the cached line makes the next lookup start again from the first line.
    	hitSentence = 0;
        if (lyricsList == null || timeList == null || wordList == null) {
            this.lyricsList = null;
            this.timeList = null;
            this.wordList = null;
            this.lastHitTime = Integer.MAX_VALUE;
            this.nextHitTime = Integer.MAX_VALUE;
        }
        else {
            // Keeps the caller's list objects themselves, so later changes to them show through;
            // unless all three lists are non-null, all three are cleared.
            this.lyricsList = lyricsList;
            this.timeList = timeList;
            this.wordList = wordList;
            if (timeList.isEmpty()) {
                this.lastHitTime = Integer.MAX_VALUE;
                this.nextHitTime = Integer.MAX_VALUE;
            }
            else {
                this.lastHitTime = timeList.get(hitSentence);
                this.nextHitTime = this.getNextHitTime(hitSentence + 1);
            }
        }
    }

    /**
     * 获取当前歌词播放进度
     */
    @Override
    public boolean getNowPlaying(long time, LyricsDefine.LyricsPlayInfo curInfo) {
        // Runs the line-level lookup first; false means the time is before the first line or
        // curInfo is null, and the word pass is then skipped.
        if (getNowPlayingExt(time, curInfo) == false) {
            return false;
        }
        // Lines without word data keep the line-time percentage.
        if (curInfo.lineIndex >= this.wordList.size()) {
    	    return true;
        }
        // Time within the current line, on the same scale as the word times.
        long curTime = time - this.offset - this.lastHitTime;
        List<LyricsDefine.OneWord> curLineWords = this.wordList.get(curInfo.lineIndex);
        // The percentage counts whole words, not time. For a 4-word line, halfway through word pos
        // 1 gives (100 + 50) / 4 + 0.5, truncated to 38; just before word pos 2 it gives 50; past
        // every word it gives 100.
        for (LyricsDefine.OneWord word : curLineWords) {
            if (curTime < word.startTime) {//还没到这个词，这之前的词已经唱完了
                    curInfo.percentage = (int)(word.pos * 100F / curLineWords.size() + 0.5f);
                    return true;
            }
            if (curTime<=word.endTime) {//在这个词的演唱过程中
                    if (word.endTime-word.startTime == 0) //一个闭区间
                        curInfo.percentage = (int)((word.pos + 1) * 100F / curLineWords.size() + 0.5f);
                    else
                        curInfo.percentage = (int)((word.pos*100 + (curTime-word.startTime) * 100F / (word.endTime-word.startTime)) / curLineWords.size() + 0.5f);
                    return true;
            }
        }
        curInfo.percentage =  100;
        return true;
    }
    
    /**
     * 获取当前行播放进度
     */
    public boolean getNowPlayingExt(long time, LyricsDefine.LyricsPlayInfo curInfo) {
        time -= this.offset;
        if (curInfo == null) {
            return false;
        }
        if (time < 0) {
            curInfo.lineIndex = 0;
            curInfo.percentage = 0;
            return false;
        }
        
        // Quick path while time stays inside the cached window. Example: with lastHitTime 10000,
        // nextHitTime 14000 and time 11000, the result is 1000 * 100 / 4000 + 0.5, truncated to
        // 25.
        if ((time >= this.lastHitTime)) {
            if(time < this.nextHitTime) {
                curInfo.lineIndex = this.hitSentence;
                if (this.nextHitTime - this.lastHitTime == 0)  
                	curInfo.percentage = 100;
                else 
                	curInfo.percentage = (int)((time - this.lastHitTime) * 100F / (this.nextHitTime - this.lastHitTime) + 0.5f);
                return true;	
            }
            else   	
            	hitSentence ++;
        }
        else {
        	if(hitSentence == 0){  //如果没拖动歌词进度，还应该是在第一句
        		curInfo.lineIndex = 0;
                curInfo.percentage = 0;
                return false;
        	} else {  //拖动过了
        		hitSentence = 0;
        	}
        }
       
        for (int i = this.hitSentence; i < this.timeList.size(); i++) {
            this.nextHitTime = this.timeList.get(i);
            if (time < this.nextHitTime) {
            	if (i == 0) {  //在第一句之前
                    this.lastHitTime = this.nextHitTime;
                    this.nextHitTime = this.getNextHitTime(i + 1);
                    curInfo.lineIndex = this.hitSentence;
                    curInfo.percentage = 100;
                    return false;
            	} else {  //不是第一句
                    hitSentence = (i - 1);
                    this.lastHitTime = this.timeList.get(hitSentence);
                    curInfo.lineIndex = this.hitSentence;
                    if (this.nextHitTime - this.lastHitTime == 0)  
                        curInfo.percentage = 100;
                    else 
                        curInfo.percentage = (int)((time - this.lastHitTime) * 100F / (this.nextHitTime - this.lastHitTime) + 0.5f);
                    return true;
            	}
            }
        }
        // No line starts after time, so the last line is current; its window ends at
        // Integer.MAX_VALUE, which keeps its percentage very small.
        hitSentence = this.timeList.size() - 1;
        this.lastHitTime = timeList.get(hitSentence);
        this.nextHitTime = this.getNextHitTime(hitSentence + 1);
        curInfo.lineIndex = this.hitSentence;
        if (this.nextHitTime - this.lastHitTime == 0)  
            curInfo.percentage = 100;
        else 
            curInfo.percentage = (int)((time - this.lastHitTime) * 100F / (this.nextHitTime - this.lastHitTime) + 0.5f);
        return true;
    }

    @Override
    public String getAlbum() {

        return this.album;
    }

    @Override
    public List<String> getAllSentences() {

        return this.lyricsList;
    }

    @Override
    public String getArtist() {

        return this.artist;
    }

    @Override
    public String getBy() {

        return this.by;
    }

    @Override
    public long getOffset() {

        return this.offset;
    }

    @Override
    public String getSongName() {

        return this.songName;
    }

    @Override
    public List<Integer> getSenStartTime() {

        return this.timeList;
    }

    @Override
    public List<List<LyricsDefine.OneWord>> getSenWordTime() {

        return this.wordList;
    }
    
    @Override
    public ILyrics getClipLyrics(int maxWidth) {
        // Only original instances with loaded lyrics are wrapped; a wrapped result gets null here,
        // so wrapping is never applied twice.
        if (this.lyricsList == null || this.timeList == null) {
            return null;
        }
        
        if (!this.isOriginalLyrics) {
            return null;
        }
        
        VerbatimLyricsImpl lyrics = new VerbatimLyricsImpl();
        if (lyrics.createClipLyrics(this, maxWidth))
            return lyrics;
        return null;
    }

    @Override
    public void setOffset(long newOffset) {
        this.offset = newOffset;
    }

    @Override
    public LyricsDefine.LyricsType getType() {
        return LyricsDefine.LyricsType.LRCX;
    }

    @Override
    public boolean isOriginal() {
        return this.isOriginalLyrics;
    }

}
