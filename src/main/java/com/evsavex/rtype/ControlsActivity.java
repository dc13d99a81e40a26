/*
 * Lets the player pick touch or arcade controls, the side the pad sits on, and autofire. onCreate
 * reads the three values from three separate preference files, and showSettings draws them. Each
 * click changes one value, then saveSettings writes all three and pushes the mode and side to
 * GameActivity's static setters. D-pad keys, including those MogaManager dispatches while the
 * screen is resumed, move a pressed-state cursor over five views, and Center routes through
 * onClick. Music resumes only once the screen is both resumed and focused.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.core.SoundManager;

/**
 * Controls settings, opened from the settings screen: touch or arcade controls, pad on the left
 * or on the right, autofire on or off. Each change is saved at once under the names
 * GameActivity reads (CONTROLS/num_controls, ORIENTATION/orientation, AUTOFIRE/Autofire).
 */
public class ControlsActivity extends Activity implements View.OnClickListener {

	/** Frame colour around the chosen controls mode. */
	private static final int FRAME_CHOSEN = 0xFFFFCC00;

	private ImageView imageTouch, imageArcade;
	private Button buttonOrientation, buttonAutofire, buttonBack;
	private RtypeApplication app = null;
	/**
	 * focus and running together gate ResumeMusic: it runs in whichever of onResume or
	 * onWindowFocusChanged finds the other condition already true.
	 */
	private boolean focus = false;
	private boolean running = false;
	/**
	 * Created in onCreate, so onResume, onPause and onDestroy can forward to it without a null
	 * check.
	 */
	private MogaManager mogaManager;

	/** D-pad items in screen order: touch, arcade, orientation, autofire, Back. */
	private View[] viewList = new View[5];
	/** Index into viewList of the D-pad selection, -1 when nothing is selected. */
	private int currentView = -1;

	/**
	 * Working copies of the saved settings: loaded in onCreate, changed by onClick, written back
	 * by saveSettings.
	 */
	private int controls;
	private int orientation;
	private boolean autofire;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams winParams = super.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);
		setContentView(R.layout.controls_screen);

		app = (RtypeApplication) getApplication();

		// The indexes fix the D-pad order; onKeyDown wraps over 0 to 4, so a sixth item would need
		// both the array size and those bounds changed.
		imageTouch = (ImageView) setup(0, R.id.touch_controls);
		imageArcade = (ImageView) setup(1, R.id.arcade_controls);
		buttonOrientation = (Button) setup(2, R.id.button_orientation_controls);
		buttonAutofire = (Button) setup(3, R.id.button_autofire_controls);
		buttonBack = (Button) setup(4, R.id.button_back_controls);

		app.setPersonalBackground(findViewById(R.id.background), "menu_background");
		app.setPersonalBackground(imageTouch, "control_touch");
		app.setPersonalBackground(imageArcade, "control_arcade");
		app.setPersonalBackground(buttonOrientation, "button_middle");
		app.setPersonalBackground(buttonAutofire, "button_middle");
		app.setPersonalBackground(buttonBack, "button_bottom");
		app.setFont((TextView) findViewById(R.id.text_touch_controls));
		app.setFont((TextView) findViewById(R.id.text_arcade_controls));
		app.setFont(buttonOrientation);
		app.setFont(buttonAutofire);
		app.setFont(buttonBack);

		// With nothing saved yet, the defaults are touch controls, pad on the left and autofire
		// on.
		controls = getSharedPreferences("CONTROLS", MODE_PRIVATE).getInt("num_controls", GameActivity.CONTROLS_TOUCH);
		orientation = getSharedPreferences("ORIENTATION", MODE_PRIVATE).getInt("orientation", GameActivity.ORIENTATION_LEFT);
		autofire = getSharedPreferences("AUTOFIRE", MODE_PRIVATE).getBoolean("Autofire", true);
		showSettings();

		mogaManager = MogaManager.getInstance(this);
	}

	private View setup(int index, int id) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		// The views take no focus, so the D-pad selection is shown only by the pressed state that
		// select sets.
		v.setFocusable(false);
		viewList[index] = v;
		return v;
	}

	private void showSettings() {
		// A colour of 0 is fully transparent, so the unchosen mode shows no frame; a controls
		// value matching neither constant leaves both unframed.
		findViewById(R.id.Layout_touch_controls).setBackgroundColor(controls == GameActivity.CONTROLS_TOUCH ? FRAME_CHOSEN : 0);
		findViewById(R.id.Layout_arcade_controls).setBackgroundColor(controls == GameActivity.CONTROLS_ARCADE ? FRAME_CHOSEN : 0);
		// Any orientation value other than ORIENTATION_LEFT is shown as right.
		buttonOrientation.setText(orientation == GameActivity.ORIENTATION_LEFT ? R.string.rt_orientation_left : R.string.rt_orientation_right);
		buttonAutofire.setText(autofire ? R.string.rt_autofire_on : R.string.rt_autofire_off);
	}

	/**
	 * Saves the three settings, and hands the mode and pad side to a game that may be
	 * waiting under the settings screen. Autofire applies from the next game.
	 */
	private void saveSettings() {
		// commit writes each file synchronously before the next step, so GameActivity reads the
		// new values even if this screen closes at once.
		SharedPreferences.Editor edit = getSharedPreferences("CONTROLS", MODE_PRIVATE).edit();
		edit.putInt("num_controls", controls);
		edit.commit();
		edit = getSharedPreferences("ORIENTATION", MODE_PRIVATE).edit();
		edit.putInt("orientation", orientation);
		edit.commit();
		edit = getSharedPreferences("AUTOFIRE", MODE_PRIVATE).edit();
		edit.putBoolean("Autofire", autofire);
		edit.commit();
		// These static setters let a paused game pick up the change without rereading preferences.
		GameActivity.setControlsMode(controls);
		GameActivity.setOrientationMode(orientation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// true makes the pad's keys arrive as key events, so onKeyDown handles them like D-pad
		// keys.
		mogaManager.onResume(this, true);
		if (focus)
			SoundManager.getInstance(this).ResumeMusic();
		running = true;
	}

	@Override
	public void onPause() {
		SoundManager.getInstance(this).PauseMusic();
		running = false;
		mogaManager.onPause();
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		this.focus = focus;
		if (focus && running)
			SoundManager.getInstance(this).ResumeMusic();
	}

	@Override
	public void onDestroy() {
		mogaManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		SoundManager.getInstance(this).playClicMusic();
		if (v == buttonBack) {
			// The return skips saveSettings; every earlier change was already saved at the moment
			// of its click.
			finish();
			return;
		} else if (v == imageTouch) {
			controls = GameActivity.CONTROLS_TOUCH;
		} else if (v == imageArcade) {
			controls = GameActivity.CONTROLS_ARCADE;
		} else if (v == buttonOrientation) {
			// Toggles the side, so any value other than left becomes left.
			orientation = (orientation == GameActivity.ORIENTATION_LEFT) ? GameActivity.ORIENTATION_RIGHT : GameActivity.ORIENTATION_LEFT;
		} else if (v == buttonAutofire) {
			autofire = !autofire;
		}
		// All three values are written even when only one changed.
		saveSettings();
		showSettings();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Returning false leaves volume keys to the system's default handling.
			return false;

		// Up and Left go back along the list, Down and Right forward, both wrapping.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// From nothing selected (-1) or from touch (0) this wraps to Back (4); from 2 it goes
			// to 1.
			select(currentView <= 0 ? 4 : currentView - 1);
			return true;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// From -1 or from Back (4) this wraps to touch (0).
			select(currentView == -1 || currentView == 4 ? 0 : currentView + 1);
			return true;

		// The first Center only selects touch; later ones act on the selection.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (currentView == -1)
				select(0);
			else
				onClick(viewList[currentView]);
			return true;

		default:
			// Every other key, gamepad buttons included, is consumed and ignored.
			return true;
		}
	}

	private void select(int index) {
		// The previous item is unpressed first, so at most one view looks pressed.
		if (currentView != -1)
			viewList[currentView].setPressed(false);
		currentView = index;
		viewList[index].setPressed(true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown: every key-up except volume is consumed.
		return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP;
	}
}
