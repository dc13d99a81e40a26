// Stand-in for the Zeemote controller SDK (com.zeemote.zc.event.JoystickEvent).
package com.zeemote.zc.event;

public class JoystickEvent {
    /** Raw stick position, -127..127 on each axis (0 is centred). */
    private final int x, y;

    public JoystickEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getScaledX(int min, int max) {
        return scale(x, min, max);
    }

    public int getScaledY(int min, int max) {
        return scale(y, min, max);
    }

    private static int scale(int raw, int min, int max) {
        return min + (raw + 127) * (max - min) / 254;
    }
}
