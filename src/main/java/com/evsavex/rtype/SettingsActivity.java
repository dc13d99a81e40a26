/*
 * Shows the settings menu, whose five entries open the controls, sound, help and credits screens
 * or leave for the main menu, and adds a Resume entry only when GameActivity started it for a
 * result. Buttons respond both to clicks and to D-pad keys: onKeyDown moves a pressed highlight
 * through buttonList by index and routes the center key into onClick, so both inputs share one
 * action path. Music is paused in onPause and resumed only once the activity is both running and
 * window-focused, tracked by two flags set from the lifecycle and focus callbacks. The MogaManager
 * instance is resumed, paused and destroyed alongside the activity.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evsavex.core.SoundManager;

public class SettingsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private static final int DIALOG_INGAME_MENU = 1;

	private Button buttonControls, buttonSound, buttonHelp, buttonCredits,
			buttonMainMenu, buttonResume;
	/**
	 * D-pad order for up and down, indices 0 to 4; Resume is kept outside this array and is
	 * reached by currentButton being -1.
	 */
	private Button[] buttonList = new Button[5];
	/**
	 * Index into buttonList of the D-pad highlight; -1 means no list button is highlighted, and
	 * Resume may be the pressed one instead.
	 */
	private int currentButton = -1;
	private FrameLayout backgrnd;
	private RtypeApplication app = null;
	/**
	 * Last window-focus state, read by onResume so music restarts there only if focus has already
	 * arrived.
	 */
	private boolean focus = false;
	/**
	 * True between onResume and onPause; onWindowFocusChanged resumes music only while this holds.
	 */
	private boolean running = false;
	private MogaManager mogaManager ;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams winParams = super.getWindow()
				.getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);
		setContentView(R.layout.settings_screen);

		app = (RtypeApplication) getApplication();

		// Controls button
		buttonControls = (Button) findViewById(R.id.button_controls_settings);
		buttonControls.setOnClickListener(this);
		buttonControls.setOnTouchListener(this);
		buttonControls.setFocusable(false);

		// Sound button
		buttonSound = (Button) findViewById(R.id.button_sound_settings);
		buttonSound.setOnClickListener(this);
		buttonSound.setOnTouchListener(this);
		buttonSound.setFocusable(false);

		// Help button
		buttonHelp = (Button) findViewById(R.id.button_help_settings);
		buttonHelp.setOnClickListener(this);
		buttonHelp.setOnTouchListener(this);
		buttonHelp.setFocusable(false);

		// Credits button
		buttonCredits = (Button) findViewById(R.id.button_credits_settings);
		buttonCredits.setOnClickListener(this);
		buttonCredits.setOnTouchListener(this);
		buttonCredits.setFocusable(false);

		// Main Menu button
		buttonMainMenu = (Button) findViewById(R.id.button_title_settings);
		buttonMainMenu.setOnClickListener(this);
		buttonMainMenu.setOnTouchListener(this);
		buttonMainMenu.setFocusable(false);

		backgrnd = (FrameLayout) findViewById(R.id.background);

		// This order is the D-pad order, so down from Main Menu (4) wraps to Controls (0).
		buttonList[0] = buttonControls;
		buttonList[1] = buttonSound;
		buttonList[2] = buttonHelp;
		buttonList[3] = buttonCredits;
		buttonList[4] = buttonMainMenu;

		app.setFont(buttonControls);
		app.setFont(buttonSound);
		app.setFont(buttonHelp);
		app.setFont(buttonCredits);
		app.setFont(buttonMainMenu);

		// Resume button
		buttonResume = (Button) findViewById(R.id.button_resume_settings);
		buttonResume.setOnClickListener(this);
		buttonResume.setOnTouchListener(this);
		buttonResume.setFocusable(false);
		// Hidden by default; shown below only when the caller is the game.
		buttonResume.setVisibility(View.GONE);

		app.setPersonalBackground(backgrnd, "menu_background");
		app.setPersonalBackground(buttonResume, "resume");
		app.setPersonalBackground(buttonControls, "button_middle");
		app.setPersonalBackground(buttonCredits, "button_middle");
		app.setPersonalBackground(buttonHelp, "button_middle");
		app.setPersonalBackground(buttonSound, "button_middle");
		app.setPersonalBackground(buttonMainMenu, "button_bottom");

		// getCallingActivity is non-null only when this activity was started with
		// startActivityForResult, so a launch from the title screen keeps Resume hidden.
		ComponentName component = this.getCallingActivity();
		if (component != null) {
			if (this.getCallingActivity().getClassName()
					.equals("com.evsavex.rtype.GameActivity"))
				buttonResume.setVisibility(View.VISIBLE);
		}

		mogaManager = MogaManager.getInstance(this);
	}

	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		this.focus = focus;
		if (focus && running) {
			SoundManager.getInstance(this).ResumeMusic();
		}
	}

	public void onStart() {
		super.onStart();
		// Menu music starts only for a launch without a caller; when opened from the game for a
		// result, no new track is started.
		if (this.getCallingActivity() == null) {
			SoundManager.getInstance(this).playMenuMusic();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mogaManager.onResume(this, true);
		// If focus arrived before onResume, onWindowFocusChanged saw running false and skipped the
		// resume, so it is done here instead.
		if (focus)
			SoundManager.getInstance(this).ResumeMusic();

		running = true;
	}

	@Override
	public void onPause() {
		// Pausing here and clearing running stops a later focus gain from restarting music while
		// the activity is in the background.
		SoundManager.getInstance(this).PauseMusic();
		running = false;
		mogaManager.onPause();
		super.onPause();
	}
	
    @Override
    public void onDestroy() {
    	mogaManager.onDestroy();
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		// Back returns to the caller when there is one; otherwise it opens the title screen
		// explicitly before finishing.
		case KeyEvent.KEYCODE_BACK: {
			if (this.getCallingActivity() != null) {
				finish();
			} else {
				Intent i = new Intent(this, TitleScreenActivity.class);
				startActivity(i);
				finish();
			}
			ret = true;
			break;
		}

		// Returning false leaves volume keys to the system so hardware volume still works; every
		// other key is consumed by the default branch.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			ret = false;
			break;
		}

		// Left only enters the list from the Resume side; when a list button is already
		// highlighted it does nothing.
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			if (currentButton == -1) {
				buttonResume.setPressed(false);
				currentButton = 0;
				buttonList[currentButton].setPressed(true);
			}
			ret = true;
			break;
		}

		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			// Right moves the highlight to Resume only when a caller exists, since Resume is
			// hidden otherwise.
			if (this.getCallingActivity() != null) {
				if (currentButton != -1) {
					buttonList[currentButton].setPressed(false);
				}
				currentButton = -1;
				buttonResume.setPressed(true);
			}
			ret = true;
			break;
		}

		// Up from Resume (-1) jumps to Main Menu (4); from Controls (0) it decrements to -1 and
		// wraps to 4.
		case KeyEvent.KEYCODE_DPAD_UP: {
			if (currentButton == -1) {
				buttonResume.setPressed(false);
				currentButton = 4;
			} else {
				buttonList[currentButton].setPressed(false);
				currentButton--;
				currentButton = (currentButton < 0) ? 4 : currentButton;
			}
			buttonList[currentButton].setPressed(true);
			ret = true;
			break;
		}

		// Down from Resume starts at Controls (0); from Main Menu (4) it increments to 5 and wraps
		// to 0.
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			if (currentButton == -1) {
				buttonResume.setPressed(false);
				currentButton = 0;
			} else {
				buttonList[currentButton].setPressed(false);
				currentButton++;
				currentButton = (currentButton > 4) ? 0 : currentButton;
			}
			buttonList[currentButton].setPressed(true);
			ret = true;
			break;
		}

		// Center activates the highlighted list button through onClick; with no list highlight it
		// activates Resume if that is pressed, else it only highlights Controls.
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			if (currentButton != -1) {
				onClick(buttonList[currentButton]);
			} else {
				if (buttonResume.isPressed()) {
					onClick(buttonResume);
				} else {
					currentButton = 0;
					buttonList[currentButton].setPressed(true);
				}
			}
			ret = true;
			break;
		}

		default: {
			ret = true;
			break;
		}
		}

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Volume keys pass through to the system here too; all other key releases are consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			ret = false;
			break;
		}

		default: {
			ret = true;
			break;
		}
		}

		return ret;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch continue to the button's normal handling, so onClick
        // still fires.
        return false;
    }

	@Override
	public void onClick(View v) {
		// A click clears the D-pad selection and its pressed state, so the next D-pad press
		// starts over from Resume.
		if (currentButton != -1)
			buttonList[currentButton].setPressed(false);
		currentButton = -1;
		if (v == buttonMainMenu) {
			SoundManager.getInstance(this).playClicMusic();
			if (this.getCallingActivity() == null) {
				Intent i = new Intent(this, TitleScreenActivity.class);
				startActivity(i);
				finish();
			} else {
				// When mogaManager reports a connection the game is left at once; otherwise the
				// player confirms through the in-game dialog.
				if (mogaManager.isConnected())
					backToMainMenu();
				else
					showDialog(DIALOG_INGAME_MENU);
			}
		} else if (v == buttonControls) {
			SoundManager.getInstance(this).playClicMusic();
			Intent i = new Intent(this, ControlsActivity.class);
			startActivityForResult(i, 1);
		} else if (v == buttonSound) {
			SoundManager.getInstance(this).playClicMusic();
			Intent i = new Intent(this, SoundActivity.class);
			startActivityForResult(i, 2);
		} else if (v == buttonHelp) {
			SoundManager.getInstance(this).playClicMusic();
			Intent i = new Intent(this, HelpActivity.class);
			startActivityForResult(i, 3);
		} else if (v == buttonCredits) {
			SoundManager.getInstance(this).playClicMusic();
			Intent i = new Intent(this, CreditsActivity.class);
			startActivityForResult(i, 4);
		} else if (v == buttonResume) {
			// Resume finishes without setting a result, which the caller can tell apart from
			// RETURN_MENU set by backToMainMenu.
			finish();
		}
	}

	/**
	 * Finishes with result code RETURN_MENU so the calling activity can see that Main Menu was
	 * chosen rather than Resume.
	 */
	private final void backToMainMenu() {
		setResult(GameActivity.RETURN_MENU);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// showDialog reaches this method for the id; any id other than the in-game menu yields
		// null.
		switch (id) {
		case DIALOG_INGAME_MENU:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(dlgOnKeyListener);
			// Not cancelable, so Back does not dismiss it; only Yes, which leaves the game, or No,
			// which cancels the dialog and stays in the menu, closes it.
			builder.setMessage(R.string.rt_go_back_to_main_menu_question)
					.setCancelable(false)
					.setPositiveButton(R.string.rt_alert_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									backToMainMenu();
								}
							})
					.setNegativeButton(R.string.rt_alert_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Consumes the search key while the dialog is up; all other keys keep their default handling.
	 */
	private DialogInterface.OnKeyListener dlgOnKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			return false;
		}
	};

}
