// Stand-in for the Zeemote controller SDK (com.zeemote.zc.Controller): a Bluetooth joystick.
// pressButton and moveStick play the device's part for tests.
package com.zeemote.zc;

import java.util.ArrayList;
import java.util.List;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

public class Controller {
    private final List<IButtonListener> buttonListeners = new ArrayList<IButtonListener>();
    private final List<IJoystickListener> joystickListeners = new ArrayList<IJoystickListener>();
    private boolean connected;

    public Controller(int id) {
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the link to the paired controller (the real SDK takes a stream connector). */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public void addButtonListener(IButtonListener l) {
        buttonListeners.add(l);
    }

    public void removeButtonListener(IButtonListener l) {
        buttonListeners.remove(l);
    }

    public void addJoystickListener(IJoystickListener l) {
        joystickListeners.add(l);
    }

    public void removeJoystickListener(IJoystickListener l) {
        joystickListeners.remove(l);
    }

    /** Device part: a button with this game action goes down or up (only while connected). */
    public void pressButton(int gameAction, boolean down) {
        if (!connected) return;
        ButtonEvent e = new ButtonEvent(gameAction);
        for (IButtonListener l : new ArrayList<IButtonListener>(buttonListeners)) {
            if (down) l.buttonPressed(e); else l.buttonReleased(e);
        }
    }

    /** Device part: the stick moves to raw x, y (-127..127; y grows downwards). */
    public void moveStick(int x, int y) {
        if (!connected) return;
        JoystickEvent e = new JoystickEvent(x, y);
        for (IJoystickListener l : new ArrayList<IJoystickListener>(joystickListeners)) {
            l.joystickMoved(e);
        }
    }
}
