/*
 * Opens Help and Credits from the settings screen and checks that each shows a known phrase and
 * that its back button finishes it. check() clicks the settings button, checks the class of the
 * recorded intent and replays it into a new activity, because Robolectric only records started
 * activities.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HelpCreditsTest {

	/** Opens a screen from the settings screen, checks its text, leaves with Back. */
	private static void check(int settingsButton, Class<? extends Activity> screen, int html, int back,
			String text) {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(settingsButton).performClick();
		Intent i = shadowOf(settings).getNextStartedActivity();
		// The button must point to the expected screen before that screen is built.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, i).setup().get();

		// Uses contains because the view holds a whole page of text.
		assertTrue(((TextView) a.findViewById(html)).getText().toString().contains(text));
		a.findViewById(back).performClick();
		// Only finishing is checked; no intent back to the settings screen is expected.
		assertTrue(a.isFinishing());
	}

	/** Job 3: Help and Credits show their text; Back returns to the settings screen. */
	@Test
	public void helpAndCreditsShowTheirText() {
		check(R.id.button_help_settings, HelpActivity.class, R.id.html_help, R.id.button_back_help,
				"Touch controls");
		check(R.id.button_credits_settings, CreditsActivity.class, R.id.html_credits, R.id.button_back_credits,
				"Thanks for playing");
	}
}
