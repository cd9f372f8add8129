package cn.zenrevik.mod.playcontrol;

import android.net.Uri;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusiccar.util.KwPlayController;
import cn.zenrevik.mod.ModMgr;

import java.io.File;

/** Plays the last started song (kept in settings) again when the play service connects. */
public class PlayerStateManager {

    /** Setting: file path of the last song that started. */
    static final String KEY_LAST_SONG = "last_play_song";

    private static final PlayerStateManager instance = new PlayerStateManager();

    private boolean autoPlay;

    public static PlayerStateManager getInstance() {
        return instance;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** With auto play set, plays the last song once, unless something plays already. */
    public void onServiceConnected() {
        String last = ConfMgr.getString("", KEY_LAST_SONG, "");
        if (autoPlay && !last.isEmpty() && !ModMgr.getPlayControl().isPlaying()) {
            KwPlayController.getInstance().play(Uri.fromFile(new File(last)));
        }
        autoPlay = false;
    }
}
