/*
 * Keeps observer lists per message id behind the instance lock, so attach and detach may run on
 * any thread. syncNotify delivers to a snapshot of the list on the main thread through one Caller,
 * whose ob field is set before each call.
 */
package cn.zenrevik.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Observers by message id. Notifications and delayed runs happen on the main thread.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    /**
     * A list is created on first attach and kept even when it empties; the same observer is not
     * added twice.
     */
    private final Map<Integer, List<Object>> observers = new HashMap<>();

    public static MessageManager getInstance() {
        return instance;
    }

    public synchronized void attachMessage(int id, Object observer) {
        List<Object> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void detachMessage(int id, Object observer) {
        List<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Runs caller once for each observer of id, with caller.ob set to it, on the main thread. */
    public <T> void syncNotify(final int id, final Caller<T> caller) {
        // When called off the main thread it reposts itself and returns at once, so delivery
        // happens later, not before syncNotify returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> syncNotify(id, caller));
            return;
        }
        List<Object> list;
        // Copying under the lock lets observers attach or detach during delivery without breaking
        // the loop; those changes take effect at the next notify.
        synchronized (this) {
            List<Object> attached = observers.get(id);
            list = attached == null ? new ArrayList<>() : new ArrayList<>(attached);
        }
        for (Object observer : list) {
            // The cast is unchecked, so an observer of the wrong type fails only when call uses
            // ob.
            @SuppressWarnings("unchecked")
            T ob = (T) observer;
            // One Caller is reused for every observer, so its ob changes on each pass and must not
            // be kept for later use.
            caller.ob = ob;
            caller.call();
        }
    }

    /** Runs runner on the main thread after delayMs. */
    public void asyncRun(int delayMs, final Runner runner) {
        new Handler(Looper.getMainLooper()).postDelayed(runner::call, delayMs);
    }

    public abstract static class Runner {
        public abstract void call();
    }

    public abstract static class Caller<T> extends Runner {
        public T ob;
    }
}
