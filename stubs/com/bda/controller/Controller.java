// Stand-in for the MOGA controller SDK (com.bda.controller.Controller): the link to a MOGA
// gamepad through the MOGA service. setDeviceConnected and pressKey play the device's part.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
    public static final int STATE_CONNECTION = 1;
    public static final int ACTION_DISCONNECTED = 0;
    public static final int ACTION_CONNECTED = 1;

    /** The one gamepad, shared by every Controller bound to the service. */
    private static boolean deviceConnected;
    /** The service sends the pad's keys to the Controller resumed last (the foreground screen). */
    private static Controller foreground;

    private ControllerListener listener;
    private Handler handler;
    private boolean bound;

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    /** Binds to the MOGA service. */
    public boolean init() {
        bound = true;
        return true;
    }

    /** Unbinds from the service. */
    public void exit() {
        bound = false;
        onPause();
    }

    public void onResume() {
        foreground = this;
    }

    public void onPause() {
        if (foreground == this)
            foreground = null;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public int getState(int state) {
        if (state == STATE_CONNECTION && bound && deviceConnected)
            return ACTION_CONNECTED;
        return ACTION_DISCONNECTED;
    }

    /** Device part: the gamepad is switched on (paired) or off. */
    public static void setDeviceConnected(boolean connected) {
        deviceConnected = connected;
    }

    /** Device part: a key is pressed and released; the foreground listener gets it on its handler. */
    public static void pressKey(final int keyCode) {
        final Controller c = foreground;
        if (!deviceConnected || c == null || !c.bound || c.listener == null)
            return;
        Runnable r = new Runnable() {
            public void run() {
                c.listener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                c.listener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
        };
        if (c.handler != null) c.handler.post(r); else r.run();
    }
}
