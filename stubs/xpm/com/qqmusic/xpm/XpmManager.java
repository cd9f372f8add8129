package com.qqmusic.xpm;

import android.os.SystemClock;
import android.view.Choreographer;

import com.qqmusic.xpm.interfaces.IClientServiceProvider;
import com.qqmusic.xpm.util.XpmReportParams;

/**
 * Stand-in for the XPM performance SDK (not rebuilt here): a small frame-rate monitor. While a
 * list scrolls it counts the frames drawn; when the list stops it reports them to the provider.
 */
public class XpmManager {

    public static final XpmManager g = new XpmManager();

    private int minFrames;
    private IClientServiceProvider provider;
    private XpmReportParams current;
    private long start;

    private final Choreographer.FrameCallback counter = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            current.frames++;
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    /** Sets the least frames a scroll must last to be reported. */
    public void f(int minFrames) {
        this.minFrames = minFrames;
    }

    public void e(IClientServiceProvider provider) {
        this.provider = provider;
    }

    /** A list's scroll state changed (RecyclerView's states: 0 is idle). */
    public void g(int type, String scene, int state) {
        if (state != 0 && current == null) {
            current = new XpmReportParams(type, scene);
            start = SystemClock.uptimeMillis();
            Choreographer.getInstance().postFrameCallback(counter);
        } else if (state == 0 && current != null) {
            Choreographer.getInstance().removeFrameCallback(counter);
            XpmReportParams done = current;
            current = null;
            done.durationMs = SystemClock.uptimeMillis() - start;
            if (provider != null && done.frames >= minFrames && done.durationMs > 0) {
                provider.a(done);
            }
        }
    }
}
