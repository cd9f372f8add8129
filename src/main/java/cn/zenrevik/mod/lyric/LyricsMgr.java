/*
 * Follows the player: each RealPlay clears the held lyrics, reads the song's .lrc off the main
 * thread and hands the result back through MessageManager.asyncRun. The music field links those
 * steps, and a result whose song is no longer the latest is dropped, so only the newest start sets
 * lyrics and status. Observers get the previous lyrics and the new ones (null on failure) in one
 * call.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.message.KwMessageID;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Lyrics of the song that plays: on each start it reads the .lrc file of the same name beside the
 * song on a worker thread, then on the main thread sets SUCCESS or FAIL and tells OBSERVER_LYRICS.
 */
public class LyricsMgr extends PlayControlObserver {

    private LyricsDefine.LyricsSearchStatus status = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
    private ILyrics lyrics;
    private Music music;

    /**
     * Registers for play control messages at once, so the manager must exist before the first song
     * starts; PlayControlImpl creates it in its constructor.
     */
    public LyricsMgr() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, this);
    }

    public LyricsDefine.LyricsSearchStatus getLyricsSearchStatus() {
        return status;
    }

    public ILyrics getExtLyrics() {
        return lyrics;
    }

    @Override
    public void IPlayControlObserver_RealPlay(final Music song) {
        music = song;
        status = LyricsDefine.LyricsSearchStatus.SEARCHING;
        // Keeps the previous lyrics so that observers get both old and new when loading ends;
        // until then getExtLyrics returns null and status is SEARCHING.
        final ILyrics old = lyrics;
        lyrics = null;
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
            @Override
            public void call() {
                final VerbatimLyricsImpl found = read(song.filePath);
                MessageManager.getInstance().asyncRun(0, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        loaded(song, old, found);
                    }
                });
            }
        });
    }

    private void loaded(Music song, final ILyrics old, final ILyrics found) {
        // The check compares references, so starting the same Music object again still counts as
        // the latest start.
        if (song != music) {
            return; // another song started meanwhile
        }
        lyrics = found;
        status = found == null ? LyricsDefine.LyricsSearchStatus.FAIL : LyricsDefine.LyricsSearchStatus.SUCCESS;
        final LyricsDefine.DownloadStatus result = found == null ? LyricsDefine.DownloadStatus.FAIL
                : LyricsDefine.DownloadStatus.SUCCESS;
        MessageManager.getInstance().syncNotify(KwMessageID.OBSERVER_LYRICS, new MessageManager.Caller<ILyricsObserver>() {
            @Override
            public void call() {
                ob.ILyricObserver_Lyrics(result, old, found, true);
            }
        });
    }

    /** Parses the .lrc beside songPath, or null when there is none. */
    private static VerbatimLyricsImpl read(String songPath) {
        int dot = songPath.lastIndexOf('.');
        // Swaps the extension for .lrc only when the last dot lies after the last slash; for
        // example, /a/b.mp3 gives /a/b.lrc and /a.b/song gives /a.b/song.lrc.
        File file = new File((dot > songPath.lastIndexOf('/') ? songPath.substring(0, dot) : songPath) + ".lrc");
        // A missing file has length 0, so the array is empty and opening the stream throws, which
        // makes this method return null.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            return null;
        }
        return LrcParser.parse(new String(data, StandardCharsets.UTF_8));
    }
}
