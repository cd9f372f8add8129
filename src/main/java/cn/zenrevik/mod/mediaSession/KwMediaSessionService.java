/*
 * Creates one MediaSession on the first connect call, routes its play, pause and seek callbacks to
 * the shared play control, and advertises only those three actions before activating it.
 */
package cn.zenrevik.mod.mediaSession;

import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import cn.zenrevik.application.App;
import cn.zenrevik.mod.ModMgr;

/** The app's media session: play, pause and seek from the car's controls reach the player. */
public class KwMediaSessionService {

    private static MediaSession session;

    public static synchronized void connect() {
        // Later calls return here, so the session and its callback are set up only once.
        if (session != null) {
            return;
        }
        session = new MediaSession(App.getApplication(), "KwMediaSession");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                ModMgr.getPlayControl().resume();
            }

            @Override
            public void onPause() {
                ModMgr.getPlayControl().pause();
            }

            @Override
            public void onSeekTo(long pos) {
                // The session gives the position as a long in ms; it is narrowed to the int that
                // the player takes.
                ModMgr.getPlayControl().seek((int) pos);
            }
        });
        session.setPlaybackState(new PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY
                | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_SEEK_TO).build());
        session.setActive(true);
    }
}
