// Stand-in for the Zeemote controller SDK (com.zeemote.zc.event.ButtonEvent).
package com.zeemote.zc.event;

public class ButtonEvent {
    private final int gameAction;

    public ButtonEvent(int gameAction) {
        this.gameAction = gameAction;
    }

    /** The game action of the button (5 fire, 6 force, 7 pause on the Zeemote JS1). */
    public int getButtonGameAction() {
        return gameAction;
    }
}
