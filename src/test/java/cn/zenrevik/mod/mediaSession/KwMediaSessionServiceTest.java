package cn.zenrevik.mod.mediaSession;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.ISessionCallback;
import android.net.Uri;
import android.os.Looper;

import cn.zenrevik.TestSongs;
import cn.zenrevik.kwmusiccar.util.KwPlayController;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.playcontrol.IPlayControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KwMediaSessionServiceTest {

    @Test
    public void transportControlsReachThePlayer() throws Exception {
        KwPlayController.getInstance().play(Uri.fromFile(TestSongs.song("session", 9000, null)));
        KwMediaSessionService.connect();
        assertTrue(KwMediaSessionService.session.isActive());
        // The session's binder, as the media system calls it for a controller's transport controls.
        ISessionCallback binder = ReflectionHelpers.getField(KwMediaSessionService.session, "mCbStub");
        IPlayControl control = ModMgr.getPlayControl();
        binder.onPause("car", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(control.isPlaying());
        binder.onPlay("car", 1, 1);
        binder.onSeekTo("car", 1, 1, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isPlaying());
        assertEquals(4000, control.getCurrentPos());
        control.stop();
    }
}
