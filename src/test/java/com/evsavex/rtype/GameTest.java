/*
 * Plays GameActivity under Robolectric against ArcadeCore, pushing game events with
 * ArcadeCore.gameEvent and reading machine state back through Emulator.getGameValue and rendered
 * frames. start() sets the stage in Emulator before building the activity, then polls until the
 * first update has reached the views. waitFor and settle sleep in real time and drain the main
 * looper, because the machine advances over time and its updates reach the views through that
 * looper. Saved progress, difficulty and controls are checked in shared preferences and
 * achievements through SocialManager. end() runs from tearDown and from tests that start a second
 * game; it sets ctl to null, so it does its work only once per game.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.core.ArcadeCore;
import com.evsavex.core.Emulator;
import com.evsavex.core.EmulatorView;
import com.evsavex.core.SocialManager;
import com.zeemote.zc.Controller;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The game screen as LevelSelectActivity starts it, driven through the machine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameTest {
	/**
	 * The same application object is used by GameActivity, so screen sizes set on it here reach
	 * the game.
	 */
	private final RtypeApplication app = (RtypeApplication) RuntimeEnvironment.getApplication();
	/**
	 * Holds one machine frame row by row: pixel (x, y) is at y * WIDTH + x.
	 */
	private final int[] frame = new int[ArcadeCore.WIDTH * ArcadeCore.HEIGHT];
	private ActivityController<GameActivity> ctl;
	private GameActivity game;
	private Intent started;

	@Before
	public void setUp() throws Exception {
		// Set by hand because the tests enter GameActivity without passing through the title
		// screen.
		app.setScreen_width(800); // as the title screen sets them
		app.setScreen_height(480);
		// Difficulty and the level-one flag are static, so each test resets them; a value left by
		// an earlier test would otherwise change which achievements unlock.
		Emulator.setDifficulty(0);
		GameActivity.setStart_at_level_one(false);
	}

	@After
	public void tearDown() {
		// Stops a game still running so its updates cannot reach the next test.
		end();
	}

	/** Starts the game at stage index 0..7 and waits for the machine's first update. */
	private void start(int stage) throws Exception {
		// The stage index is 0-based, while game value 3 and getCurrent_level are 1-based:
		// start(5) gives level 6.
		Emulator.setLevel(stage);
		ctl = Robolectric.buildActivity(GameActivity.class).setup();
		game = ctl.get();
		// The first update hides the force button (no module yet).
		waitFor(() -> game.findViewById(R.id.game_button_force).getVisibility() == View.GONE);
	}

	private void end() {
		if (ctl != null) {
			// The activity is marked finishing first and then taken through pause, stop and
			// destroy.
			game.finish();
			ctl.pause().stop().destroy();
			ctl = null;
		}
	}

	private void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Checks, sleeps 10 ms, drains the looper and repeats; the assertion fails on the 500th
		// round, after about five seconds of sleeping.
		for (int i = 0; !cond.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void settle() throws InterruptedException {
		// A fixed 60 ms wait for checks that something did not happen, where there is nothing to
		// poll for.
		Thread.sleep(60);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent waitStarted() throws InterruptedException {
		started = null;
		// Each call takes one recorded intent; the field holds it because a lambda cannot assign a
		// local variable.
		waitFor(() -> (started = shadowOf(game).getNextStartedActivity()) != null);
		return started;
	}

	private static void event(int index, int value) {
		ArcadeCore.gameEvent(index, value);
	}

	private int value(int index) {
		// As the tests use them, index 1 is lives, 2 score, 3 the 1-based level, 4 and 5 the
		// ship's x and y, and 8 whether the ship has a module.
		return Emulator.getInstance(app).getGameValue(index, 0);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	private boolean unlocked(int id) {
		return SocialManager.getInstance(app).isAchievementUnlocked(id);
	}

	/** Reaches the level and waits until its progress is saved (stages 2..8). */
	private void reach(int level) throws InterruptedException {
		event(3, level);
		// The saved value is the 0-based index of the level reached, so reach(2) waits for num_lvl
		// 1, which ends the wait only after GameActivity has written it.
		waitFor(() -> prefs("MAX_LVL").getInt("num_lvl", 0) == level - 1);
	}

	/** Colour of the machine's frame at dx pixels right of the ship's nose, on its centre line. */
	private int ahead(int dx) {
		ArcadeCore.render(frame);
		// Machine y runs upward in a 256-line frame, so the row is 255 - y; for a ship at x 48, y
		// 128 and dx 30 this reads row 127, column 94.
		return frame[(255 - value(5)) * ArcadeCore.WIDTH + value(4) + 16 + dx];
	}

	private boolean beam() {
		// The beam is taken as present when the pixel 30 px ahead has this exact colour.
		return ahead(30) == 0xFFFFFF40;
	}

	private boolean pod() {
		// The pod is looked for only 7 px ahead, where it sits closer than the beam, in its own
		// colour.
		return ahead(7) == 0xFFFF8020;
	}

	private void key(int code, boolean down) {
		// Uses dispatchKeyEvent so the activity's whole key path runs, unlike the direct onKeyDown
		// calls in other tests.
		game.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and meta state is 0.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void touch(View v, int action) {
		Rect r = new Rect();
		// The touch lands at the centre of the view's on-screen rectangle, so the activity has to
		// route the raw touch to that view itself.
		v.getGlobalVisibleRect(r);
		touch(action, r.centerX(), r.centerY());
	}

	private String toastText() {
		// The toast uses a custom layout with an image and a text view; this reads the text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	// Job 1: start level, the machine's frame, D-pad, touch and trackball reach the machine.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startsAtChosenLevelShowsFrameAndControlsDriveShip() throws Exception {
		start(5);
		assertEquals(6, value(3));
		assertEquals(6, game.getCurrent_level());

		View view = game.findViewById(R.id.emulator);
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		// On 800x480 a 4:3 canvas is 480 * 4 / 3 = 640 wide, which leaves an 80 px band on each
		// side.
		assertEquals(640, EmulatorView.canvas_width); // 4:3 canvas centred on 800x480
		// Machine x 48 maps to 80 + 48 * 640 / 384 = 160 and machine y 128 to (255 - 128) * 480 /
		// 256 = 238, where the ship's colour is expected.
		assertEquals(0xFF80D0FF, b.getPixel(80 + 48 * 640 / 384, (255 - 128) * 480 / 256)); // ship
		// x 40 lies inside the left band, which stays black.
		assertEquals(0xFF000000, b.getPixel(40, 240)); // side band

		int x0 = value(4);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
		waitFor(() -> value(4) > x0 + 4);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
		// Lets the key release reach the machine, so x1 and y1 are read with the ship at rest.
		settle();

		// Touch: the ship follows the finger's movement (100 px = 60 by 54 machine units).
		int x1 = value(4), y1 = value(5);
		touch(MotionEvent.ACTION_DOWN, 300, 240);
		touch(MotionEvent.ACTION_MOVE, 400, 140);
		touch(MotionEvent.ACTION_UP, 400, 140);
		// The finger moved +100 px in x and -100 px in y (screen y grows downward), giving +60 and
		// +54 in machine units; this is checked with no wait, so touch movement is applied during
		// dispatch.
		assertEquals(x1 + 60, value(4));
		assertEquals(y1 + 54, value(5));

		long t = SystemClock.uptimeMillis();
		// Pressing the trackball fires, and releasing it stops the beam.
		game.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(this::beam);
		game.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> !beam());
	}

	@Test
	public void arcadePadFireAndForce() throws Exception {
		// commit() writes synchronously, so the arcade choice is stored before start() builds the
		// game that reads it.
		prefs("CONTROLS").edit().putInt("num_controls", GameActivity.CONTROLS_ARCADE).commit();
		start(0);
		View pad = game.findViewById(R.id.game_dpad);
		assertEquals(View.VISIBLE, pad.getVisibility());

		// Touching the pad right of its centre pushes right.
		Rect r = new Rect();
		pad.getGlobalVisibleRect(r);
		int x0 = value(4);
		// Two pixels inside the pad's right edge is inside the pad and as far right of its centre
		// as it can be.
		touch(MotionEvent.ACTION_DOWN, r.right - 2, r.centerY());
		waitFor(() -> value(4) > x0 + 4);
		touch(MotionEvent.ACTION_UP, r.right - 2, r.centerY());

		View fire = game.findViewById(R.id.game_button_fire);
		touch(fire, MotionEvent.ACTION_DOWN);
		assertTrue(fire.isPressed());
		waitFor(this::beam);
		touch(fire, MotionEvent.ACTION_UP);
		waitFor(() -> !beam());

		event(8, 1); // the ship gets a module: force button shows
		View force = game.findViewById(R.id.game_button_force);
		waitFor(() -> force.getVisibility() == View.VISIBLE);
		// Gives the newly shown button a layout pass, so its rectangle is real before it is
		// touched.
		settle();
		touch(force, MotionEvent.ACTION_DOWN);
		waitFor(this::pod);
		touch(force, MotionEvent.ACTION_UP);
		waitFor(() -> !pod());
	}

	@Test
	public void zeemoteJoystickAndButtons() throws Exception {
		// Grants the permission and sets up an enabled adapter with one paired device carrying the
		// name the app detects, then connects the controller before the game starts.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Zeemote JS1");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		app.detectZeemote();
		Controller zeemote = app.getController();
		zeemote.connect();
		start(0);
		// With the controller connected, the game runs in arcade mode with the on-screen fire
		// button hidden.
		assertEquals(GameActivity.CONTROLS_ARCADE, GameActivity.getControlsMode());
		assertEquals(View.GONE, game.findViewById(R.id.game_button_fire).getVisibility());

		int x0 = value(4), y0 = value(5);
		// Stick y -127 pushes up, and machine y grows upward, so both x and y must rise.
		zeemote.moveStick(127, -127); // up and right
		waitFor(() -> value(4) > x0 + 4 && value(5) > y0 + 4);
		zeemote.moveStick(0, 0);
		// As the assertions show, button 5 fires, button 6 launches the pod and button 7 pauses.
		zeemote.pressButton(5, true);
		waitFor(this::beam);
		zeemote.pressButton(6, true);
		waitFor(this::pod);
		zeemote.pressButton(5, false);
		zeemote.pressButton(6, false);
		waitFor(() -> !beam() && !pod());
		zeemote.pressButton(7, true);
		settle();
		assertEquals(View.VISIBLE, game.findViewById(R.id.txt_paused).getVisibility());
	}

	// Job 2: Back / Select pause and resume; Menu opens settings, whose Main Menu ends the game.
	@Test
	public void pauseResumeAndMenu() throws Exception {
		start(0);
		View paused = game.findViewById(R.id.txt_paused);
		key(KeyEvent.KEYCODE_BACK, true);
		// Checked with no wait, so pressing Back pauses during dispatch.
		assertEquals(View.VISIBLE, paused.getVisibility());
		int x0 = value(4);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
		settle();
		// After 60 ms with the right key held, x has not changed, which shows the machine is
		// stopped while paused.
		assertEquals(x0, value(4)); // the machine is stopped
		key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
		key(KeyEvent.KEYCODE_BACK, false);
		key(KeyEvent.KEYCODE_BUTTON_SELECT, true);
		assertEquals(View.GONE, paused.getVisibility());

		key(KeyEvent.KEYCODE_MENU, true);
		// Menu starts settings for a result; sending RETURN_MENU back makes the game open the
		// title screen and finish itself.
		Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		shadowOf(game).receiveResult(settings, GameActivity.RETURN_MENU, null);
		assertEquals(TitleScreenActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	// Job 3: a new level saves progress; achievements 1 and 7 unlock once, each with a toast.
	@Test
	public void newLevelSavesProgressAndUnlocksOnce() throws Exception {
		start(0);
		// Reaching level 2 unlocks achievements 1 and 7, one toast each; the latest is the one for
		// 7.
		reach(2);
		assertTrue(unlocked(1));
		assertTrue(unlocked(7)); // stage 1 cleared without a module
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(game.getString(R.string.rt_achievement_unlocked) + " " + game.getString(R.string.rt_ach07_title), toastText());
		ImageView image = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.image);
		assertEquals(R.drawable.ach_7, shadowOf(image.getDrawable()).getCreatedFromResId());

		reach(3);
		// The count stays 2 after level 3, so achievements already unlocked show no toast again.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void levelRulesModuleArcadeAndLastStage() throws Exception {
		prefs("CONTROLS").edit().putInt("num_controls", GameActivity.CONTROLS_ARCADE).commit();
		start(0);
		// The module is given during stage 1, so clearing it does not unlock 7.
		event(8, 1);
		waitFor(() -> game.findViewById(R.id.game_button_force).getVisibility() == View.VISIBLE);
		reach(2);
		assertTrue(unlocked(1));
		assertTrue(unlocked(11)); // arcade controls
		assertFalse(unlocked(7)); // the module was there
		// The module is lost during stage 2, but the stage had one at some point, so clearing it
		// still leaves 7 locked; only stage 3, played with no module from the start, unlocks it.
		event(8, 0); // lost during stage 2: that stage still had one
		waitFor(() -> game.findViewById(R.id.game_button_force).getVisibility() == View.GONE);
		reach(3);
		assertFalse(unlocked(7));
		reach(4); // stage 3 without a module
		assertTrue(unlocked(7));
		assertFalse(unlocked(10));
		// Reaching level 8, the last stage, unlocks 10, and its toast is the latest.
		reach(8);
		assertTrue(unlocked(10));
		assertEquals(game.getString(R.string.rt_achievement_unlocked) + " " + game.getString(R.string.rt_ach10_title), toastText());
	}

	@Test
	public void scoreAndFirstLevelGameOverRules() throws Exception {
		start(0);
		// A score of 174499 is below the line for achievement 8 and 174500 reaches it; the unlock
		// follows the score change alone, with no level change.
		event(2, 174499);
		reach(2);
		assertFalse(unlocked(8));
		event(2, 174500);
		waitFor(() -> unlocked(8));
		// Lives set to 0 on stage 2 ends the game without achievement 9; the same game over while
		// still on stage 1 unlocks it.
		event(1, 0); // game over on stage 2
		waitStarted();
		assertFalse(unlocked(9));
		end();

		start(0);
		event(1, 0);
		waitStarted();
		assertTrue(unlocked(9));
	}

	// Job 4: no lives left opens game over with the score; its button returns to the title.
	@Test
	public void gameOverShowsScoreAndReturnsToTitle() throws Exception {
		start(1);
		event(2, 1234);
		event(1, 0);
		Intent over = waitStarted();
		assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
		assertTrue(game.isFinishing());

		GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
		assertEquals(screen.getString(R.string.rt_gameover_yourscore) + " 1234", ((TextView) screen.findViewById(R.id.txt_score)).getText().toString());
		assertEquals(screen.getString(R.string.rt_normal), ((TextView) screen.findViewById(R.id.txt_difficulty)).getText().toString());
		screen.findViewById(R.id.button_menu).performClick();
		assertEquals(TitleScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	// Job 5: level 9 opens game complete; the first finish unlocks hard and resets progress.
	@Test
	public void gameCompleteFirstFinishUnlocksHard() throws Exception {
		// A saved index of 7 means stage 8 was already reached when the game starts there.
		prefs("MAX_LVL").edit().putInt("num_lvl", 7).commit();
		start(7);
		event(2, 5000);
		// Level 9 is past the last stage, so it counts as finishing the game.
		event(3, 9);
		Intent done = waitStarted();
		assertEquals(GameCompleteActivity.class.getName(), done.getComponent().getClassName());
		// On the first finish, MAX_DIFF becomes 1, stage progress is reset to 0 and achievement 4
		// unlocks.
		assertEquals(1, prefs("MAX_DIFF").getInt("num_diff", 0));
		assertEquals(0, prefs("MAX_LVL").getInt("num_lvl", -1));
		assertTrue(unlocked(4));

		GameCompleteActivity screen = Robolectric.buildActivity(GameCompleteActivity.class, done).setup().get();
		assertEquals(screen.getString(R.string.rt_gamecomplete_yourscore) + " 5000", ((TextView) screen.findViewById(R.id.txt_score)).getText().toString());
		screen.findViewById(R.id.background).performClick();
		assertEquals(TitleScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Plays stage 8 to the end at the difficulty, from level one or not. */
	private void finish(int difficulty, boolean fromLevelOne) throws Exception {
		Emulator.setDifficulty(difficulty);
		GameActivity.setStart_at_level_one(fromLevelOne);
		start(7);
		event(3, 9);
		waitStarted();
		end();
	}

	@Test
	public void laterFinishRulesByDifficultyAndStart() throws Exception {
		// MAX_DIFF already 1 means none of these finishes is the first, so achievement 4 stays
		// locked throughout.
		prefs("MAX_DIFF").edit().putInt("num_diff", 1).commit();
		// Normal from a later level unlocks nothing, normal from level one unlocks 2, hard from a
		// later level unlocks 5, and hard from level one unlocks 3.
		finish(0, false);
		assertFalse(unlocked(2) || unlocked(4) || unlocked(5));
		finish(0, true);
		assertTrue(unlocked(2));
		assertFalse(unlocked(3) || unlocked(5));
		finish(1, false);
		assertTrue(unlocked(5));
		assertFalse(unlocked(3));
		finish(1, true);
		assertTrue(unlocked(3));
	}

	@Test
	public void noDeathOnLastStageRule() throws Exception {
		start(6);
		reach(8);
		// Lives drop to 4 on stage 8, so finishing does not unlock 6.
		event(1, 4); // a death on stage 8
		event(3, 9);
		waitStarted();
		assertFalse(unlocked(6));
		end();

		start(6);
		// Lives rise to 6 before stage 8 and stay at 6 through it; the score after reaching stage
		// 8 changes nothing, so this run counts as no death and unlocks 6.
		event(2, 60000); // an extra life won before stage 8
		event(1, 6);
		reach(8);
		event(2, 70000);
		event(3, 9);
		waitStarted();
		assertTrue(unlocked(6));
	}

	// Job 6: autofire flips the fire bit each frame unless fire is held; off leaves it alone.
	@Test
	public void autofireFlipsFireUnlessHeld() throws Exception {
		start(0);
		// Autofire is on by default, so the beam comes and goes with no input.
		waitFor(this::beam);
		waitFor(() -> !beam());
		// While Center is held, the beam stays in all five checks 60 ms apart: the held fire bit
		// is not flipped.
		key(KeyEvent.KEYCODE_DPAD_CENTER, true);
		waitFor(this::beam);
		for (int i = 0; i < 5; i++) {
			settle();
			assertTrue(beam());
		}
		end();

		// With the preference false, the beam never appears in five checks with no input.
		prefs("AUTOFIRE").edit().putBoolean("Autofire", false).commit();
		start(0);
		for (int i = 0; i < 5; i++) {
			settle();
			assertFalse(beam());
		}
	}
}
