/*
 * Shows the last score and difficulty after the game is finished, reusing GameOverActivity's
 * static helpers for both the text and the way out. A tap anywhere on the background, or Back,
 * Center, Start or A, plays the click sound, starts the title screen and closes this one. Any
 * other key falls through to Activity's default handling.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Game complete screen: the last score and the difficulty played; a tap anywhere (or Back) returns
 * to the title screen.
 */
public class GameCompleteActivity extends Activity implements View.OnClickListener {

	private MogaManager mogaManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams winParams = super.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);
		setContentView(R.layout.game_complete_screen);

		View background = findViewById(R.id.background);
		((RtypeApplication) getApplication()).setPersonalBackground(background, "menu_background");
		// Only the background listens, so the whole screen acts as the button.
		background.setOnClickListener(this);

		GameOverActivity.showScore(this, R.string.rt_gamecomplete_yourscore);

		mogaManager = MogaManager.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		// Passing KEYCODE_BACK sends a tap down the same path as the Back key.
		GameOverActivity.backToTitle(this, KeyEvent.KEYCODE_BACK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that backToTitle does not take fall through to Activity's default handling.
		return GameOverActivity.backToTitle(this, keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// true makes pad keys arrive as key events, so a pad's A or Start also leaves this screen.
		mogaManager.onResume(this, true);
	}

	@Override
	public void onPause() {
		mogaManager.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mogaManager.onDestroy();
		super.onDestroy();
	}
}
