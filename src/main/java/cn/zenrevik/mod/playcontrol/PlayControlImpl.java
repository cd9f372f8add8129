/*
 * play keeps a fixed order: stop the old player, pick the song, check the file, prepare a new
 * MediaPlayer synchronously and start it, then record the song as recent and as the last song and
 * notify RealPlay. Each failure path notifies PlayFailed with a code instead. The player, list and
 * music fields hold the one current session, and stop clears all three.
 */
package cn.zenrevik.mod.playcontrol;

import android.media.MediaPlayer;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.mod.CarModMgr;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.service.PlayDelegate;

import java.io.File;

/** Plays local files with android.media.MediaPlayer and tells OBSERVER_PLAYCONTROL. */
public class PlayControlImpl implements IPlayControl {

    private static final String TAG = "PlayControl";

    private MediaPlayer player;
    private MusicList list;
    private Music music;

    /**
     * Creating the lyrics manager here attaches it to OBSERVER_PLAYCONTROL before the first
     * RealPlay is sent.
     */
    public PlayControlImpl() {
        // The lyrics manager follows every song this player starts.
        CarModMgr.getLyricsMgr();
    }

    @Override
    public void play(MusicList list, int index) {
        // Releases any earlier player first, so two players never sound together.
        stop();
        this.list = list;
        // An index outside the list throws IndexOutOfBoundsException, and by then the old song has
        // already been stopped.
        music = list.getMusics().get(index);
        // A null path or a missing file fails with FILENOTEXIST while music stays set, so
        // getNowPlayingMusic still returns the failed song although isPlaying is false.
        if (music.filePath == null || !new File(music.filePath).exists()) {
            failed(PlayDelegate.ErrorCode.FILENOTEXIST);
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(music.filePath);
            mp.prepare();
        } catch (Exception e) {
            KwLog.e(TAG, "cannot open " + music.filePath, e);
            mp.release();
            failed(PlayDelegate.ErrorCode.NO_DECODER);
            return;
        }
        // An error during playback releases the player and reports DECODE_FAILE; returning true
        // tells MediaPlayer that the error is handled, so no completion callback follows.
        mp.setOnErrorListener((p, what, extra) -> {
            stop();
            failed(PlayDelegate.ErrorCode.DECODE_FAILE);
            return true;
        });
        mp.start();
        // Set only after start, so isPlaying and the controls see a player only once it runs.
        player = mp;
        ModMgr.getListMgr().addRecent(music);
        ConfMgr.setString("", PlayerStateManager.KEY_LAST_SONG, music.filePath, false);
        // The anonymous Caller needs a final local, which passes on the song started here.
        final Music started = music;
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_PLAYCONTROL,
                new MessageManager.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.IPlayControlObserver_RealPlay(started);
                    }
                });
    }

    private void failed(final PlayDelegate.ErrorCode code) {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_PLAYCONTROL,
                new MessageManager.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.IPlayControlObserver_PlayFailed(code);
                    }
                });
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        // Resumes only a paused player; with no player, as after stop or a failed play, it does
        // nothing.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        music = null;
        list = null;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getCurrentPos() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void seek(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    @Override
    public Music getNowPlayingMusic() {
        return music;
    }

    @Override
    public MusicList getNowPlayingList() {
        return list;
    }
}
