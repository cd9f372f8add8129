package cn.zenrevik.core.observers;

import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;

import java.util.List;

/** Observer of KwMessageID.OBSERVER_LYRICS. */
public interface ILyricsObserver {

    /** Lyrics of the song that started have loaded (SUCCESS) or could not be found (FAIL). */
    void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus status, ILyrics oldLyrics, ILyrics newLyrics, boolean first);

    void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus status, String url);

    void ILyricObserver_SearchList(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsListItem> list);
}
