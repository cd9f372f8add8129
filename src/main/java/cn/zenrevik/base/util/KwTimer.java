/*
 * Repeats by having each tick post the next one before calling the listener, so the listener may
 * call stop or start from inside onTimer.
 */
package cn.zenrevik.base.util;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener every interval on the main thread, from start until stop. */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private int interval;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before the callback lets a stop inside onTimer cancel the next tick;
            // posting afterwards would undo that stop.
            handler.postDelayed(this, interval);
            listener.onTimer(KwTimer.this);
        }
    };

    public KwTimer(Listener listener) {
        this.listener = listener;
    }

    public void start(int intervalMs) {
        stop();
        interval = intervalMs;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
