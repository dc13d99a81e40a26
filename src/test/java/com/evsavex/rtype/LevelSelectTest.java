/*
 * Checks which level buttons on the level select screen start a game, given progress written to
 * the MAX_LVL and MAX_DIFF preferences. A started game is checked both by the recorded intent and
 * by the static state the screen leaves behind: Emulator's level and difficulty and GameActivity's
 * start_at_level_one, read by reflection. Each open() builds a new screen, so it reads the
 * progress written just before; click() and key() return null when nothing was started.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evsavex.core.Emulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LevelSelectTest {

	/** Progress as GameActivity saves it: furthest stage (0-based) and game finished once. */
	private static void progress(int stage, int finished) {
		Context c = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are stored before the next open() reads
		// them.
		c.getSharedPreferences("MAX_LVL", 0).edit().putInt("num_lvl", stage).commit();
		c.getSharedPreferences("MAX_DIFF", 0).edit().putInt("num_diff", finished).commit();
	}

	private static LevelSelectActivity open() {
		return Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Null here means the click started nothing, which is how the tests recognise a locked
		// button.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent key(Activity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		return shadowOf(a).getNextStartedActivity();
	}

	private static boolean startAtLevelOne() throws Exception {
		java.lang.reflect.Field f = GameActivity.class.getDeclaredField("start_at_level_one");
		f.setAccessible(true);
		// The field is static, so getBoolean takes null in place of an instance.
		return f.getBoolean(null);
	}

	private static void assertGame(Intent i, int stage, int difficulty, boolean levelOne) throws Exception {
		assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(stage, Emulator.getLevel());
		assertEquals(difficulty, Emulator.getDifficulty());
		assertEquals(levelOne, startAtLevelOne());
	}

	/** Job 1: with no progress, level 1 on normal starts the game; Back opens the title screen. */
	@Test
	public void noProgressStartsLevelOneNormal() throws Exception {
		progress(0, 0);
		LevelSelectActivity a = open();
		// Hard is set before the click, so the click has to reset difficulty to 0 while hard is
		// locked.
		Emulator.setDifficulty(1);
		assertGame(click(a, R.id.button_lvl1), 0, 0, true);
		assertTrue(a.isFinishing());

		LevelSelectActivity b = open();
		Intent back = key(b, KeyEvent.KEYCODE_BACK);
		assertEquals(TitleScreenActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	/** Levels up to the saved stage plus one and hard (once finished) open; the rest do nothing. */
	@Test
	public void progressOpensLevelsAndHardLockedOnesDoNothing() throws Exception {
		progress(0, 0);
		LevelSelectActivity a = open();
		// With stage 0 saved, only level 1 starts a game, and hard stays locked because MAX_DIFF
		// is 0.
		assertNull(click(a, R.id.button_lvl2));
		assertNull(click(a, R.id.img_fr_hard));
		assertGame(click(a, R.id.button_lvl1), 0, 0, true);

		// With stage 2 saved, levels up to 3 open and 4 stays locked; the hard frame starts
		// nothing, and difficulty 1 shows in the game that level 3 starts.
		progress(2, 1);
		a = open();
		assertNull(click(a, R.id.button_lvl4));
		assertNull(click(a, R.id.img_fr_hard));
		assertGame(click(a, R.id.button_lvl3), 2, 1, false);
	}

	/** The D-pad (or a MOGA pad) moves the selection: Center, Down, Center starts level 1. */
	@Test
	public void dpadChoosesLevel() throws Exception {
		progress(0, 0);
		LevelSelectActivity a = open();
		// Center and Down start nothing; Down leaves level 1 pressed, and the second Center starts
		// it.
		assertNull(key(a, KeyEvent.KEYCODE_DPAD_CENTER));
		assertNull(key(a, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(a.findViewById(R.id.button_lvl1).isPressed());
		assertGame(key(a, KeyEvent.KEYCODE_DPAD_CENTER), 0, 0, true);
	}
}
