/*
 * Shows one HTML page from the assets in a scroll view, with a Back button. Subclasses change only
 * the four protected fields, in their constructor, because onCreate reads them. Up and Down page
 * the text. Left, Right and the first Center press the Back button, and a Center on the pressed
 * button closes the screen. Music pauses in onPause and resumes only when the screen is both
 * resumed and focused.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsavex.core.SoundManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Help screen, opened from the settings screen: shows the help page (simple HTML) from the
 * assets, scrolled by the D-pad, and a Back button. CreditsActivity is the same screen with its own layout and page.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	/** This screen's layout, text view, Back button and page in the assets. */
	protected int layoutId = R.layout.help_screen;
	/**
	 * The view with this id must sit directly inside a ScrollView, since onCreate casts its
	 * parent.
	 */
	protected int textId = R.id.html_help;
	protected int backId = R.id.button_back_help;
	protected String page = "help.html";

	private ScrollView scrollView;
	private Button buttonBack;
	private boolean focus = false;
	private boolean running = false;
	private MogaManager mogaManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams winParams = super.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);
		// A constructor runs before onCreate, so a subclass's layout and ids are the ones used
		// here.
		setContentView(layoutId);

		RtypeApplication app = (RtypeApplication) getApplication();

		buttonBack = (Button) findViewById(backId);
		buttonBack.setOnClickListener(this);
		// Not focusable, so the D-pad selection is shown only by the pressed state.
		buttonBack.setFocusable(false);
		app.setFont(buttonBack);

		TextView textView = (TextView) findViewById(textId);
		// The cast throws ClassCastException if the text view's direct parent is not a ScrollView.
		scrollView = (ScrollView) textView.getParent();
		try {
			InputStream in = getAssets().open(page);
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// file as one token.
			textView.setText(Html.fromHtml(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
			in.close();
		} catch (IOException e) {
			// On a read failure the screen still opens, showing whatever text the layout gives the
			// view.
			Log.e("HelpActivity", page + " unreadable", e);
		}

		app.setPersonalBackground(findViewById(R.id.background), "menu_background");
		app.setPersonalBackground(buttonBack, "button_bottom");

		mogaManager = MogaManager.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Only Back reacts; the click sound plays just before the screen closes.
		if (v == buttonBack) {
			SoundManager.getInstance(this).playClicMusic();
			finish();
		}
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

		// Up and Down scroll the text; Left and Right select the Back button.
		case KeyEvent.KEYCODE_DPAD_UP:
			// pageScroll moves the text by one screen height.
			scrollView.pageScroll(View.FOCUS_UP);
			return true;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			scrollView.pageScroll(View.FOCUS_DOWN);
			return true;

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// No key ever unpresses Back; the pressed state doubles as the selection that Center
			// reads.
			buttonBack.setPressed(true);
			return true;

		// The first Center only selects Back; the second one acts on it.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (buttonBack.isPressed())
				onClick(buttonBack);
			else
				buttonBack.setPressed(true);
			return true;

		default:
			// All other keys are consumed and ignored.
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up except volume is consumed.
		return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP;
	}
}
