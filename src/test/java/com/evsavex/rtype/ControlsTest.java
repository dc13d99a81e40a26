/*
 * Drives the controls screen under Robolectric, opened the way the settings screen opens it, and
 * checks what it shows and what it writes to shared preferences. open() builds SettingsActivity,
 * clicks its controls button and replays the recorded intent into a new ControlsActivity, so each
 * call gets a fresh screen that reads the current preferences. The first test changes every
 * choice, leaves with Back and reopens the screen to see the saved choices; the second makes a
 * choice with D-pad keys alone.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.Button;

import com.evsavex.core.Emulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ControlsTest {

	/** Controls on the settings screen opens the controls screen. */
	private static ControlsActivity open() {
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before the click.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.button_controls_settings).performClick();
		// Robolectric only records the started activity; the intent has to be replayed by
		// buildActivity to get the new screen.
		Intent i = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(ControlsActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	/** Job 2: arcade, pad right, autofire off are shown, saved where GameActivity reads them. */
	@Test
	public void choicesAreShownAndSaved() {
		// The first autofire label is expected to follow this static flag, not a stored
		// preference, so it is set before the screen opens.
		Emulator.setAutofire(true);               // a game running with autofire on
		ControlsActivity a = open();
		assertEquals("Pad on the left", text(a, R.id.button_orientation_controls));
		assertEquals("Autofire on", text(a, R.id.button_autofire_controls));
		a.findViewById(R.id.arcade_controls).performClick();
		a.findViewById(R.id.button_orientation_controls).performClick();
		a.findViewById(R.id.button_autofire_controls).performClick();
		// Back is sent straight to onKeyDown, so the activity's own key handling is what must
		// finish it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		Context c = RuntimeEnvironment.getApplication();
		// The defaults of -1 here and true below can never pass the assertions, so a key that was
		// not written fails the test.
		assertEquals(GameActivity.CONTROLS_ARCADE, c.getSharedPreferences("CONTROLS", 0).getInt("num_controls", -1));
		assertEquals(GameActivity.ORIENTATION_RIGHT, c.getSharedPreferences("ORIENTATION", 0).getInt("orientation", -1));
		assertFalse(c.getSharedPreferences("AUTOFIRE", 0).getBoolean("Autofire", true));
		// A game under the settings screen gets the mode at once, autofire only from the next game.
		assertEquals(GameActivity.CONTROLS_ARCADE, GameActivity.getControlsMode());
		// The flag is still true, so the screen changed the stored autofire choice but not the
		// running game's flag.
		assertTrue(Emulator.isAutofire());

		ControlsActivity b = open();
		assertEquals("Pad on the right", text(b, R.id.button_orientation_controls));
		assertEquals("Autofire off", text(b, R.id.button_autofire_controls));
		// On reopening, the chosen arcade row has a non-zero background colour and the touch row's
		// colour is 0.
		assertEquals(0, ((ColorDrawable) b.findViewById(R.id.Layout_touch_controls).getBackground()).getColor());
		assertNotEquals(0, ((ColorDrawable) b.findViewById(R.id.Layout_arcade_controls).getBackground()).getColor());
	}

	/** The D-pad walks the list: Center selects touch, Down arcade, Center chooses it. */
	@Test
	public void dpadChoosesArcade() {
		ControlsActivity a = open();
		// The keys go to onKeyDown in this order; the first Center only selects a row and starts
		// nothing.
		for (int code : new int[] { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER })
			a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		assertTrue(a.findViewById(R.id.arcade_controls).isPressed());
		assertEquals(GameActivity.CONTROLS_ARCADE, RuntimeEnvironment.getApplication()
				.getSharedPreferences("CONTROLS", 0).getInt("num_controls", -1));
	}
}
