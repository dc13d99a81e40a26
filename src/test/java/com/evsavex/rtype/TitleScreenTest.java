/*
 * Drives the title screen: its music and volume, its buttons and D-pad selection, the first-launch
 * OpenFeint question, the Zeemote prompt for a paired Bluetooth pad, and MOGA keys. The static
 * helpers (start, title, settle, key, started) are also used by SettingsTest and SoundTest. setUp
 * gives every MediaPlayer a 1000 ms duration, keeps the latest one in music, and sets
 * TitleScreenActivity.bZeemoteChoice to true. tearDown disconnects the MOGA pad, because both of
 * these live in static fields that outlast a test.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.evsavex.core.SocialManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TitleScreenTest {
    private final RtypeApplication app = (RtypeApplication) RuntimeEnvironment.getApplication();
    private MediaPlayer music;

    @Before
    public void setUp() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        TitleScreenActivity.bZeemoteChoice = true;
    }

    @After
    public void tearDown() {
        Controller.setDeviceConnected(false);
    }

    /** The halo pulses for ever: frames must not advance the clock, or idling never ends. */
    static ActivityController<TitleScreenActivity> start() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(TitleScreenActivity.class).setup();
    }

    /**
     * Each call builds a new activity; earlier ones are left as they are.
     */
    static TitleScreenActivity title() {
        return start().get();
    }

    /** Runs a few frames, so posted work passes the frame barrier. */
    static void settle() {
        // Moves the paused clock on by 50 ms and runs whatever falls due on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Sends a down event and then an up event, as one key press.
     */
    static void key(android.app.Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Consumes the next started activity; if there is none, it throws NullPointerException.
     */
    static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets the bonded devices to just this one, with a fixed address and the given name, and
     * switches the adapter on; each call replaces the earlier set.
     */
    private void pairDevice(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Clicks a button of the latest dialog and settles, so the click's posted work runs before the
     * checks.
     */
    private AlertDialog answer(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        settle();
        return d;
    }

    // Job 1
    @Test
    public void titleScreenPlaysMusicAndOpensItsScreens() {
        app.getSharedPreferences("LEVEL_MUSIC", 0).edit().putInt("level_music", 3).commit();
        TitleScreenActivity a = title();
        assertTrue(music.isPlaying());
        // The saved level 3 gives a left volume of 3/10 = 0.3.
        assertEquals(0.3f, shadowOf(music).getLeftVolume(), 1e-6);

        a.findViewById(R.id.button_play_title).performClick();
        assertEquals(LevelSelectActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        a = title();
        a.buttonSettings.performClick();
        assertEquals(SettingsActivity.class.getName(), started(a));

        a = title();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);       // Settings
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);       // More games
        assertTrue(a.findViewById(R.id.button_moregames_title).isPressed());
        assertFalse(a.buttonSettings.isPressed());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(RtypeApplication.getProperty("moregames.url"), web.getDataString());

        // Back finishes the screen, and destroying it ends the player, as the END state shows.
        ActivityController<TitleScreenActivity> c = start();
        key(c.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        // Relaunched in the same process, the title screen keeps the music on its way to Settings.
        c = start();
        c.get().buttonSettings.performClick();
        c.pause().stop().destroy();
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    // Job 2
    @Test
    public void firstLaunchAsksOnceAboutOpenFeint() {
        title();
        // On a first launch the first dialog asks about OpenFeint; answering No leaves it
        // unapproved, and a second title screen shows no new dialog.
        AlertDialog d = answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.rt_open_feint_activation_question), shadowOf(d).getMessage().toString());
        assertFalse(SocialManager.getInstance(app).isbOpenFeintApproved());
        int shown = ShadowDialog.getShownDialogs().size();
        title();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // Job 3
    @Test
    public void pairedZeemoteBringsThePrompt() {
        // Marks the first launch as done, so the OpenFeint question does not come first.
        SocialManager.getInstance(app).setFirstLaunchDone();
        pairDevice("Zeemote JS1");
        title();
        AlertDialog d = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.rt_zeemote_activation_question), shadowOf(d).getMessage().toString());
        assertTrue(app.isZeemoteConnected());

        // Set to true again before the second launch; after the No answer it is false and the pad
        // is not connected.
        TitleScreenActivity.bZeemoteChoice = true;
        title();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.isZeemoteConnected());
        assertFalse(TitleScreenActivity.bZeemoteChoice);
    }

    // Job 6
    @Test
    public void mogaKeysMoveTheSelection() {
        Controller.setDeviceConnected(true);
        TitleScreenActivity a = title();
        // With the pad connected, a MOGA down key moves the selection from Play to Settings.
        Controller.pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
        settle();
        assertTrue(a.buttonSettings.isPressed());
    }

    @Test
    public void onlyAPairedZeemoteWithBluetoothOnIsDetected() {
        SocialManager.getInstance(app).setFirstLaunchDone();
        // A paired device not named as a Zeemote is not detected and brings no dialog; a Zeemote
        // with Bluetooth off is not detected either.
        pairDevice("Headset");
        title();
        assertFalse(app.isZeemoteDetected());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pairDevice("Zeemote JS1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        title();
        assertFalse(app.isZeemoteDetected());
    }

    @Test
    public void mogaKeysReachOnlyTheResumedScreenOfAConnectedPad() {
        TitleScreenActivity a = title();
        // With no pad connected the key is dropped, so the selection does not move.
        Controller.pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
        settle();
        assertFalse(a.buttonSettings.isPressed());

        Controller.setDeviceConnected(true);
        // The paused screen gets no key even with the pad connected; keys go only to the
        // Controller that was resumed last and has not been paused since.
        ActivityController<TitleScreenActivity> c = start().pause();
        Controller.pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
        settle();
        assertFalse(c.get().buttonSettings.isPressed());
    }
}
