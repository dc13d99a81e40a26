// Stand-in for the Zeemote controller SDK (com.zeemote.zc.event.IJoystickListener).
package com.zeemote.zc.event;

public interface IJoystickListener {
    void joystickMoved(JoystickEvent event);
}
