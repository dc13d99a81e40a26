// Stand-in for the Zeemote controller SDK (com.zeemote.zc.event.IButtonListener).
package com.zeemote.zc.event;

public interface IButtonListener {
    void buttonPressed(ButtonEvent event);
    void buttonReleased(ButtonEvent event);
}
