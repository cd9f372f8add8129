/*
 * Binds three views of a page's root and keeps the title and button text in step with the shared
 * play control, redrawing at creation, after each button tap and on every RealPlay message. The
 * owner calls release when the page goes, which detaches the observer and releases the lyric view.
 */
package cn.zenrevik.mod.playcontrol;

import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.KwLog;
import cn.zenrevik.base.uilib.DrawLyricView;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.mod.ModMgr;

/** The mini play bar (layout_small_playcontrol) of a page: title, play/pause and the lyrics. */
public class PlayController {

    private static final String TAG = "PlayController";

    private final TextView titleView;
    private final TextView playButton;
    private final DrawLyricView lyricView;
    private String parentPagePath;

    private final PlayControlObserver observer = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_RealPlay(Music music) {
            show();
        }
    };

    public PlayController(View pageRoot) {
        titleView = pageRoot.findViewById(R.id.tv_play_title);
        playButton = pageRoot.findViewById(R.id.btn_play_pause);
        lyricView = pageRoot.findViewById(R.id.lyric_view);
        // Toggles by asking the player's current state; the log line then reads the state after
        // the toggle, so a tap that starts playback logs play.
        playButton.setOnClickListener(v -> {
            IPlayControl control = ModMgr.getPlayControl();
            if (control.isPlaying()) {
                control.pause();
            } else {
                control.resume();
            }
            // parentPagePath is null until setParentPagePath is called.
            KwLog.info(TAG, parentPagePath + " click " + (control.isPlaying() ? "play" : "pause"));
            show();
        });
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        show();
    }

    /** The path of the page that holds the bar, written in the bar's event log. */
    public void setParentPagePath(String path) {
        parentPagePath = path;
    }

    private void show() {
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        titleView.setText(music == null ? "" : music.name);
        // The button shows the action a tap would take: pause while playing, play otherwise.
        playButton.setText(ModMgr.getPlayControl().isPlaying() ? R.string.pause : R.string.play);
    }

    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        lyricView.release();
    }
}
