/*
 * connect binds PlayService with BIND_AUTO_CREATE and records whether the binding was accepted;
 * the connection callbacks track whether it is live and, on connect, let PlayerStateManager play
 * the last song again.
 */
package cn.zenrevik.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.zenrevik.application.App;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

/** Binds the app's PlayService. */
public class MainService {

    private static boolean bound;
    private static boolean connected;

    /**
     * One shared connection object, so disconnect unbinds the same instance that connect bound.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            PlayerStateManager.getInstance().onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected = false;
        }
    };

    public static void connect() {
        Context context = App.getApplication();
        bound = context.bindService(new Intent(context, PlayService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void disconnect() {
        // Unbinding a connection that was never bound throws, so the bound flag guards the call.
        if (bound) {
            App.getApplication().unbindService(connection);
        }
        bound = false;
        connected = false;
    }

    public static boolean isRemoteServiceConnected() {
        return connected;
    }
}
