// Stand-in for the Zeemote controller SDK (com.zeemote.zc.ui.android.ControllerAndroidUi): the
// SDK's controller menu, where the player connects the paired controller.
package com.zeemote.zc.ui.android;

import android.content.Context;

import com.zeemote.zc.Controller;

public class ControllerAndroidUi {
    private final Controller controller;

    public ControllerAndroidUi(Context context, Controller controller) {
        this.controller = controller;
    }

    /** The menu's "connect" choice: links the controller to the paired device. */
    public void showControllerMenu() {
        controller.connect();
    }
}
