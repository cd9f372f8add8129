/*
 * Runs the whole app once under Robolectric and leaves a text dump and a PNG of the first screen
 * for a person to inspect; it asserts nothing. A local sign-in server gets the demo account, and
 * its base URL is stored under the server key so the app's requests reach it. MainActivity is then
 * built and the main looper is pumped before the window is read and drawn.
 */
package cn.zenrevik.kwmusiccar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.stubs.SigninServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (see README): the stand-in sign-in server with
 * demo/demo, then MainActivity; prints the texts on screen, saves target/start.png. Run only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SigninServer server = new SigninServer(0);
        server.addAccount("demo", "demo", null, null);
        ConfMgr.setString("", UrlManagerUtils.KEY_SERVER, server.baseUrl(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fifty rounds of idle plus a 20 ms sleep, about one second in all, let work posted from
        // background threads reach the main looper before the screen is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        View window = activity.getWindow().getDecorView();
        System.out.println(shadowOf(window).innerText());
        // At mdpi one dp is one pixel, so under the w960dp-h540dp qualifiers the picture is at
        // most 960 by 540 pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality value 100 does not matter for PNG, which is lossless; the target
            // directory must already exist, or the FileOutputStream constructor throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.stop();
    }
}
