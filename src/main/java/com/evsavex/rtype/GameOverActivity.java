/*
 * Shows the last score and the difficulty after a lost game, with a Main Menu button back to the
 * title screen. Two static helpers, showScore and backToTitle, are shared with
 * GameCompleteActivity. showScore reads the score and difficulty from Emulator; backToTitle maps a
 * key code to starting the title screen and finishing the caller. The button and the keys both go
 * through backToTitle.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.core.Emulator;
import com.evsavex.core.SoundManager;

/**
 * Game over screen: the last score and the difficulty played, and Main Menu back to the title
 * screen.
 */
public class GameOverActivity extends Activity implements View.OnClickListener {

	private Button buttonMenu;
	private MogaManager mogaManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams winParams = super.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);
		setContentView(R.layout.game_over);

		RtypeApplication app = (RtypeApplication) getApplication();
		app.setPersonalBackground(findViewById(R.id.background), "menu_background");

		app.setFont((TextView) findViewById(R.id.title_game_over));
		showScore(this, R.string.rt_gameover_yourscore);

		// The Main Menu button is the only view given a click listener; taps elsewhere do nothing.
		buttonMenu = (Button) findViewById(R.id.button_menu);
		buttonMenu.setOnClickListener(this);
		app.setFont(buttonMenu);
		app.setPersonalBackground(buttonMenu, "button_bottom");

		mogaManager = MogaManager.getInstance(this);
	}

	/** Fills txt_score and txt_difficulty with the last game's score and difficulty. */
	static void showScore(Activity activity, int scoreLabel) {
		((TextView) activity.findViewById(R.id.txt_score)).setText(activity.getString(scoreLabel) + " " + Emulator.getLastScore());
		((TextView) activity.findViewById(R.id.txt_difficulty)).setText(Emulator.getDifficulty() == 1 ? R.string.rt_hard : R.string.rt_normal);
	}

	/** Starts the title screen and closes the given activity, as Back, Center, Start or A do on both end screens. */
	static boolean backToTitle(Activity activity, int keyCode) {
		// For these four keys the method plays the click, starts the title screen, finishes the
		// caller and returns true; for any other key it returns false so the caller can fall back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_A:
			SoundManager.getInstance(activity).playClicMusic();
			// The title screen is started before this activity is finished, so the two screens
			// hand over without a gap.
			activity.startActivity(new Intent(activity, TitleScreenActivity.class));
			activity.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// A tap takes the same path as the Back key.
		backToTitle(this, KeyEvent.KEYCODE_BACK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that backToTitle declines go to Activity's default handling.
		return backToTitle(this, keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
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
