// Stand-in for the MOGA controller SDK (com.bda.controller.ControllerListener).
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);
}
