/*
 * Drives the settings activity in two roles. Opened directly, Resume is hidden and each button
 * starts its screen. Opened by GameActivity (fromGame), Resume shows, and leaving for the title
 * returns RETURN_MENU to the game. That return needs a confirmation unless a MOGA pad is
 * connected.
 */
package com.evsavex.rtype;

import static com.evsavex.rtype.TitleScreenTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.bda.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsTest {

    /**
     * Controller's connection flag is static, so it is reset after each test; otherwise it would
     * leak into the next test.
     */
    @After
    public void tearDown() {
        Controller.setDeviceConnected(false);
    }

    private static SettingsActivity fromGame() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class);
        // The calling activity must be set before setup, so it is in place while the activity is
        // created and resumed.
        shadowOf(c.get()).setCallingActivity(new ComponentName(c.get(), GameActivity.class));
        return c.setup().get();
    }

    // Job 4
    @Test
    public void settingsOpenScreensAndReturnToTitleOrGame() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.button_resume_settings).getVisibility());
        int[] buttons = { R.id.button_controls_settings, R.id.button_sound_settings, R.id.button_help_settings,
                R.id.button_credits_settings, R.id.button_title_settings };
        Class<?>[] screens = { ControlsActivity.class, SoundActivity.class, HelpActivity.class,
                CreditsActivity.class, TitleScreenActivity.class };
        // All five clicks go to one activity; started() consumes each start, so each check sees
        // only the screen started by that click.
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(a));
        }
        assertTrue(a.isFinishing());

        a = fromGame();
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_resume_settings).getVisibility());
        a.findViewById(R.id.button_title_settings).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.rt_go_back_to_main_menu_question), shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        // Until the positive button is clicked the activity stays open; the click's work is then
        // run by idling the main looper.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameActivity.RETURN_MENU, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        Controller.setDeviceConnected(true);
        a = fromGame();
        // The shown-dialog list keeps every dialog of the test, so the count taken before the
        // click is the baseline.
        int shown = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.button_title_settings).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(GameActivity.RETURN_MENU, shadowOf(a).getResultCode());
    }
}
