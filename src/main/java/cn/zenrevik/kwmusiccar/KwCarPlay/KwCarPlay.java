package cn.zenrevik.kwmusiccar.KwCarPlay;

import android.content.Intent;
import android.net.Uri;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;

/**
 * The link with the car system: it opens the app with intents (an audio Uri plays), and hears by
 * broadcast which page shows and when a song may not play.
 */
public class KwCarPlay {

    public static final String ACTION_STATE = "cn.zenrevik.kwmusiccar.action.STATE";
    public static final String ACTION_PLAY_RESTRICTED = "cn.zenrevik.kwmusiccar.action.PLAY_RESTRICTED";

    private static MainActivity activity;
    private static NavController navController;

    public static void attach(MainActivity mainActivity, NavController controller) {
        activity = mainActivity;
        navController = controller;
    }

    public static void detach(MainActivity mainActivity) {
        if (activity == mainActivity) {
            activity = null;
            navController = null;
        }
    }

    /** Tells the car system whether the app is in front and which page it shows. */
    public static void refresh() {
        NavDestination page = navController == null ? null : navController.getCurrentDestination();
        App.getApplication().sendBroadcast(new Intent(ACTION_STATE).putExtra("foreground", KwApp.isForeground())
                .putExtra("page", page == null ? 0 : page.getId()));
    }

    /** Plays the audio Uri of a VIEW intent; true when the intent was handled. */
    public static boolean handleIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (activity == null || data == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return false;
        }
        activity.playUri(data);
        return true;
    }

    /** kind: 1 needs VIP, 2 the song bought, 3 the album bought. */
    public static void notifyPlayRestricted(Music music, int kind) {
        Intent intent = new Intent(ACTION_PLAY_RESTRICTED).putExtra("kind", kind);
        if (music != null) {
            intent.putExtra("rid", music.rid).putExtra("name", music.name);
        }
        App.getApplication().sendBroadcast(intent);
    }
}
