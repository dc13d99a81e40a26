package com.evsavex.rtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evsavex.core.Emulator;
import com.evsavex.core.SoundManager;

/**
 * Level select screen, opened by Play on the title screen. Level 1 is always open, and every
 * level up to the furthest stage GameActivity saved (MAX_LVL/num_lvl, 0-based) plus one. Hard
 * opens once the game was finished (MAX_DIFF/num_diff is 1). Choosing an open level starts
 * GameActivity at that level with the chosen difficulty.
 */
public class LevelSelectActivity extends Activity implements View.OnClickListener {

	/** Frame colours around the chosen difficulty and around the D-pad selection. */
	private static final int FRAME_CHOSEN = 0xFFFFCC00;
	private static final int FRAME_CURSOR = 0xFFFFFFFF;

	private static final int[] LEVEL_BUTTONS = { R.id.button_lvl1, R.id.button_lvl2, R.id.button_lvl3,
			R.id.button_lvl4, R.id.button_lvl5, R.id.button_lvl6, R.id.button_lvl7, R.id.button_lvl8 };
	private static final int[] LEVEL_FRAMES = { R.id.lvl1_layout, R.id.lvl2_layout, R.id.lvl3_layout,
			R.id.lvl4_layout, R.id.lvl5_layout, R.id.lvl6_layout, R.id.lvl7_layout, R.id.lvl8_layout };

	/**
	 * D-pad items in screen order: normal, hard, levels 1 to 8, Back. Rows on screen start at
	 * the indexes in ROW_START (difficulties, levels 1-4, levels 5-8, Back).
	 */
	private Button[] viewList = new Button[11];
	private FrameLayout[] frameList = new FrameLayout[11];
	private static final int[] ROW_START = { 0, 2, 6, 10, 11 };
	/** Index into viewList of the D-pad selection, -1 when nothing is selected. */
	private int currentView = -1;

	private Button buttonNormal, buttonHard, buttonBack;
	private RtypeApplication app = null;
	private boolean focus = false;
	private boolean running = false;
	private MogaManager mogaManager;

	/** Highest open level (1 to 8), whether hard is open, and the chosen difficulty (0 or 1). */
	private int maxLevel;
	private boolean hardOpen;
	private int difficulty = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams winParams = super.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);
		setContentView(R.layout.level_screen);

		app = (RtypeApplication) getApplication();

		maxLevel = Math.min(getSharedPreferences("MAX_LVL", MODE_PRIVATE).getInt("num_lvl", 0) + 1, 8);
		hardOpen = getSharedPreferences("MAX_DIFF", MODE_PRIVATE).getInt("num_diff", 0) == 1;

		buttonNormal = setupButton(0, R.id.img_fr_normal, R.id.fr_normal);
		buttonHard = setupButton(1, R.id.img_fr_hard, R.id.fr_hard);
		for (int i = 0; i < 8; i++) {
			Button level = setupButton(i + 2, LEVEL_BUTTONS[i], LEVEL_FRAMES[i]);
			app.setPersonalBackground(level, "lvl0" + (i + 1) + (i < maxLevel ? "_unlocked" : "_locked"));
		}
		buttonBack = setupButton(10, R.id.button_back_level, 0);

		app.setPersonalBackground(findViewById(R.id.background), "menu_background");
		app.setPersonalBackground(buttonNormal, "difficulty");
		app.setPersonalBackground(buttonHard, hardOpen ? "difficulty" : "difficulty_locked");
		app.setPersonalBackground(buttonBack, "button_bottom");
		app.setFont(buttonNormal);
		app.setFont(buttonHard);
		app.setFont(buttonBack);
		showFrames();

		mogaManager = MogaManager.getInstance(this);
	}

	private Button setupButton(int index, int id, int frameId) {
		Button b = (Button) findViewById(id);
		b.setOnClickListener(this);
		b.setFocusable(false);
		viewList[index] = b;
		if (frameId != 0)
			frameList[index] = (FrameLayout) findViewById(frameId);
		return b;
	}

	/** The chosen difficulty has a yellow frame, the D-pad selection a white one. */
	private void showFrames() {
		for (int i = 0; i < 10; i++)
			frameList[i].setBackgroundColor(i == difficulty ? FRAME_CHOSEN : i == currentView ? FRAME_CURSOR : 0);
	}

	private void select(int index) {
		if (currentView != -1)
			viewList[currentView].setPressed(false);
		currentView = index;
		viewList[index].setPressed(true);
		showFrames();
	}

	@Override
	public void onStart() {
		super.onStart();
		SoundManager.getInstance(this).playMenuMusic();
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
		if (v == buttonBack) {
			SoundManager.getInstance(this).playClicMusic();
			backToTitle();
		} else if (v == buttonNormal || (v == buttonHard && hardOpen)) {
			SoundManager.getInstance(this).playClicMusic();
			difficulty = (v == buttonHard) ? 1 : 0;
			showFrames();
		} else {
			for (int i = 0; i < maxLevel; i++) {
				if (v == viewList[i + 2]) {
					SoundManager.getInstance(this).playClicMusic();
					startLevel(i + 1);
				}
			}
		}
		// A locked level or a locked hard falls through here and does nothing.
	}

	private void startLevel(int level) {
		Emulator.setLevel(level - 1);
		Emulator.setDifficulty(difficulty);
		GameActivity.setStart_at_level_one(level == 1);
		startActivity(new Intent(this, GameActivity.class));
		finish();
	}

	private void backToTitle() {
		startActivity(new Intent(this, TitleScreenActivity.class));
		finish();
	}

	/** Row of a D-pad item in ROW_START. */
	private static int rowOf(int index) {
		int row = 0;
		while (ROW_START[row + 1] <= index)
			row++;
		return row;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToTitle();
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return false;

		// Left and Right move along the row in screen order, wrapping over the whole list.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			select(currentView <= 0 ? 10 : currentView - 1);
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			select(currentView == -1 || currentView == 10 ? 0 : currentView + 1);
			return true;

		// Up and Down move to the same column of the row above or below (or its last item),
		// wrapping from the Back row to the difficulty row.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			if (currentView == -1) {
				select(keyCode == KeyEvent.KEYCODE_DPAD_UP ? 10 : 0);
				return true;
			}
			int row = rowOf(currentView);
			int column = currentView - ROW_START[row];
			int next = (row + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? 3 : 1)) % 4;
			select(Math.min(ROW_START[next] + column, ROW_START[next + 1] - 1));
			return true;
		}

		// The first Center only selects normal; later ones act on the selection.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (currentView == -1)
				select(0);
			else
				onClick(viewList[currentView]);
			return true;

		default:
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP;
	}
}
