package com.evsavex.rtype;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;

/**
 * Links one screen to the MOGA gamepad. Each screen gets its own manager (as each gets its own
 * MOGA Controller); while the screen is resumed, the pad's keys reach it as key events.
 */
public class MogaManager implements ControllerListener {
	private final Controller controller;
	private Activity activity;
	private boolean sendKeys;

	private MogaManager(Context context) {
		controller = Controller.getInstance(context);
		controller.init();
		controller.setListener(this, new Handler(Looper.getMainLooper()));
	}

	public static MogaManager getInstance(Context context) {
		return new MogaManager(context);
	}

	/** The pad's keys go to activity as key events when sendKeys is set. */
	public void onResume(Activity activity, boolean sendKeys) {
		this.activity = activity;
		this.sendKeys = sendKeys;
		controller.onResume();
	}

	public void onPause() {
		controller.onPause();
		activity = null;
	}

	public void onDestroy() {
		controller.exit();
		activity = null;
	}

	public boolean isConnected() {
		return controller.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED;
	}

	@Override
	public void onKeyEvent(com.bda.controller.KeyEvent event) {
		if (activity != null && sendKeys)
			activity.dispatchKeyEvent(new KeyEvent(event.getAction(), event.getKeyCode()));
	}
}
