package com.evsavex.rtype;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zeemote.zc.Controller;
import com.zeemote.zc.ui.android.ControllerAndroidUi;

/**
 * The application: settings from assets/settings.properties, the screen size and menu art set,
 * the menus' typeface and the Zeemote controller.
 */
public class RtypeApplication extends Application {
	private static final Properties settings = new Properties();

	private int screen_width;
	private int screen_height;
	/** Menu art set: "480", "800" or "1280"; drawables are named w<set>_<name>. */
	private String pngPath;
	private Typeface font;

	private boolean zeemoteDetected;
	private Controller controller;
	private ControllerAndroidUi controllerUi;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			InputStream in = getAssets().open("settings.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			Log.e("RtypeApplication", "settings.properties unreadable", e);
		}
	}

	public static String getProperty(String key) {
		return settings.getProperty(key);
	}

	public int getScreen_width() {
		return screen_width;
	}

	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	public int getScreen_height() {
		return screen_height;
	}

	public void setScreen_height(int screen_height) {
		this.screen_height = screen_height;
	}

	/** Picks the widest art set that fits the screen width. */
	public void setPngPath(int width) {
		if (width >= 1280)
			pngPath = "1280";
		else if (width >= 800)
			pngPath = "800";
		else
			pngPath = "480";
	}

	/** Sets drawable w<set>_<name> as the view's background. */
	public void setPersonalBackground(View v, String name) {
		// Before the title screen has chosen a set, use the one for the display's width.
		if (pngPath == null)
			setPngPath(getResources().getDisplayMetrics().widthPixels);
		v.setBackgroundResource(getResources().getIdentifier("w" + pngPath + "_" + name, "drawable", getPackageName()));
	}

	public void setFont(TextView v) {
		if (font == null)
			font = Typeface.create("sans-serif-condensed", Typeface.BOLD);
		v.setTypeface(font);
	}

	/** Width over height of the game canvas (the arcade screen's 4:3). */
	public float getAspectRatio() {
		return 4f / 3f;
	}

	/** Looks among the paired Bluetooth devices for a Zeemote controller, found by its name. */
	public void detectZeemote() {
		zeemoteDetected = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
			return;
		try {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				String name = device.getName();
				if (name != null && name.startsWith("Zeemote"))
					zeemoteDetected = true;
			}
		} catch (SecurityException e) {
			// Android 12+ without the Bluetooth connect permission: no controller can be used.
			return;
		}
		if (zeemoteDetected && controller == null) {
			controller = new Controller(1);
			controllerUi = new ControllerAndroidUi(this, controller);
		}
	}

	public boolean isZeemoteDetected() {
		return zeemoteDetected;
	}

	public boolean isZeemoteConnected() {
		return controller != null && controller.isConnected();
	}

	public void zeemoteDisconnect() {
		controller.disconnect();
	}

	public Controller getController() {
		return controller;
	}

	public ControllerAndroidUi getControllerUi() {
		return controllerUi;
	}

	/** OpenFeint, a closed online service, is not part of this build: nothing to start. */
	public void initOpenFeint(boolean declined) {
		Log.i("RtypeApplication", "OpenFeint unavailable" + (declined ? ", declined by the player" : ""));
	}
}
