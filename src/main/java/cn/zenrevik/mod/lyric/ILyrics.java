/*
 * Declares what a song's lyrics offer: ID tags, lines with their start and word times, an
 * adjustable offset, a copy clipped to a width, and a lookup of the line now playing.
 */
package cn.zenrevik.mod.lyric;

import java.util.List;

public interface ILyrics {

    boolean getNowPlaying(long time, LyricsDefine.LyricsPlayInfo curInfo);

    String getAlbum();

    List<String> getAllSentences();

    String getArtist();

    String getBy();

    long getOffset();

    String getSongName();

    List<Integer> getSenStartTime();

    List<List<LyricsDefine.OneWord>> getSenWordTime();

    ILyrics getClipLyrics(int maxWidth);

    void setOffset(long newOffset);

    LyricsDefine.LyricsType getType();

    boolean isOriginal();
}
