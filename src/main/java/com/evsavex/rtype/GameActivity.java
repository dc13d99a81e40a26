/*
 * Runs one game session on screen. It starts the shared Emulator on a background thread and merges
 * touch, keys, trackball, a Zeemote controller and a MogaManager-handled pad into one bit mask,
 * keyState, which every input path edits and sends through emulator.setKeyStates. Each onEmuUpdate
 * callback reads game values for the module, level, lives and score. Pausing goes through the
 * static resumeRequested counter, so only the first resume and the last pause reach the emulator
 * and music. Level changes go to manageLevel, which stores progress in shared preferences and
 * unlocks SocialManager achievements shown as a toast. A finished or lost game hands off to
 * GameCompleteActivity or GameOverActivity and finishes this activity.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavex.core.EmuListener;
import com.evsavex.core.Emulator;
import com.evsavex.core.EmulatorView;
import com.evsavex.core.SocialManager;
import com.evsavex.core.SoundManager;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

/**
 * Class to manage the emulator.
 */
public class GameActivity extends Activity implements View.OnTouchListener, EmuListener, IJoystickListener, IButtonListener
{
    /**
     * Values of ControlsMode, which onTouch uses to pick a handler: touch mode turns finger drags
     * in a screen zone into a position written to the emulator, and arcade mode reads the
     * on-screen pad; both modes handle the fire and force buttons.
     */
    public static final int CONTROLS_TOUCH = 0;
    public static final int CONTROLS_ARCADE = 1;
    /**
     * Values of OrientationMode, read in onResume: left puts the pad on the left, the buttons on
     * the right and the drag zone on the left three quarters of the screen; right mirrors all
     * three.
     */
    public static final int ORIENTATION_LEFT = 0;
    public static final int ORIENTATION_RIGHT = 1;
    /**
     * Result code that makes onActivityResult open TitleScreenActivity and finish this activity.
     */
    public static final int RETURN_MENU = 10;
    /**
     * Static, so they outlive one activity instance; onDestroy nulls them only when the activity
     * is finishing.
     */
    private static Emulator emulator;
    private static Thread emuThread;
    /**
     * Balance of resumeEmulator and pauseEmulator calls, static so it survives the activity being
     * recreated. Only the step from 0 to 1 resumes the emulator and only the step from 1 to 0
     * pauses it. onDestroy resets it to 0 when finishing.
     */
    private static int resumeRequested;
    private Context context;
    private EmulatorView emulatorView;
    private ImageView viewPad;
    private ImageView viewButtonFire;
    private ImageView viewButtonForce;
    private View viewBg;
    private LinearLayout layoutGameButtons, layoutPad;
    /**
     * User-visible pause flag. While it is true, both touch handlers drop every event and onResume
     * leaves the emulator stopped, so a session that was paused stays paused until the user
     * toggles it.
     */
    private boolean bIsPaused;
    private TextView txtPausedView;

    private int screen_width;
    private int screen_height;

    /**
     * True once any module value of 1 or more has been seen since the last level change that
     * cleared it; onEmuUpdate uses it at each level change to decide achievement 7.
     */
    private boolean module_in_level;

    private PowerManager.WakeLock wl;

    /**
     * Starts at -1, so the first onEmuUpdate sees a change and sets the force button's visibility
     * unless the emulator itself reports -1.
     */
    private int last_module = -1;
    /**
     * Level last handled; onEmuUpdate calls manageLevel whenever the emulator reports a different
     * value.
     */
    private int current_level = -1;
    /**
     * Static and set from outside through setStart_at_level_one; it gates achievements 2 and 3 and
     * is cleared whenever a game ends, whether won or lost.
     */
    private static boolean start_at_level_one;

    /**
     * Static and read by onTouch on every event; onResume forces it to CONTROLS_ARCADE while a
     * Zeemote is connected, and the value persists after that.
     */
    private static int ControlsMode;
    private static int OrientationMode; //Orientation gauche ou droite
    private long oldPauseTime;
    /**
     * Direction masks: 3*1024 = 0xC00 covers the down bit 0x400 and the up bit 0x800, and 3*256 =
     * 0x300 covers the right bit 0x100 and the left bit 0x200, as controlsPad sets them.
     */
    private static final int GAMEPAD_UP_DOWN    = 3*1024;
    private static final int GAMEPAD_LEFT_RIGHT = 3*256;

    private SharedPreferences prefDiff = null;
    private SharedPreferences prefLevels = null;
    private SharedPreferences prefControls = null;
    private SharedPreferences prefOrientation = null;
    private SharedPreferences prefAutofire = null;

    /**
     * autofireVar counts autofire updates to alternate the fire bit. firePressed is true while a
     * real fire input is held, and it stops onEmuUpdate from toggling the fire bit.
     */
    private int autofireVar = 0;
    private boolean firePressed = false;

    /**
     * Rects reused on every touch event rather than allocated per event. rectTouch is a 1x1 box at
     * the finger, tested against the others with Rect.intersects.
     */
    private Rect rectPad = new Rect();
    private Rect rectButtonFire = new Rect();
    private Rect rectButtonForce = new Rect();
    private Rect rectTouchZone = new Rect();
    private Rect rectTouch = new Rect();

    /**
     * Pointer id that currently owns each control, or -1 when it is free. A control is taken only
     * by a pointer that lands on it while it is free, and afterwards only that pointer's events
     * change it until it is released.
     */
    private int PID_PAD = -1;
    private int PID_FIRE = -1;
    private int PID_FORCE = -1;
    private int PID_TOUCH = -1;

    /**
     * x_rtype and y_rtype hold the position that touch mode writes back with setGameValue(6, ...).
     * last_finger_x and last_finger_y hold the previous finger position in the same 384 by 256
     * units, so each move adds only the finger's delta.
     */
    private int x_rtype = 0;
    private int y_rtype = 0;
    private int last_finger_x = 0;
    private int last_finger_y = 0;

    /**
     * Lives and extra lives earned from score, captured when level 8 begins (level_space 7 in
     * manageLevel). At game end they are compared with the final count to check that no life was
     * lost in that level.
     */
    private int lives_before_level_8 = 5;
    private int lives_won_before_level_8 = 0;

    private RtypeApplication application;

    /**
     * Achievement titles filled in onCreate from achStringName; displayAchievement reads entry id
     * - 1, so valid ids run from 1 to 11.
     */
    private String[] achString = new String[11];

    // Has the window got focus ?
    private boolean focus = false;
    // Is the activity still active and running
    private boolean running = false;

    /**
     * Notified in onResume, onPause and onDestroy. onKeyDown asks it whether a pad is connected to
     * decide what BACK does.
     */
    private MogaManager mogaManager;

    private String achStringName[] = { "rt_ach01_title", "rt_ach02_title", "rt_ach03_title", "rt_ach04_title", "rt_ach05_title",
                        "rt_ach06_title", "rt_ach07_title", "rt_ach08_title", "rt_ach09_title", "rt_ach10_title", "rt_ach11_title" };

    private static SocialManager socialManager;//SOCIAL

    /**
     * Routine called on application startup, loading settings, initialize resources and display the main screen.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        // Order matters: the window flags and content view come before any findViewById, the
        // emulator gets its context and listener before the thread that runs it starts, and the
        // views are looked up before onResume sizes them.
        super.onCreate(icicle);

        context = this;

        // No Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen, keep screen on
        WindowManager.LayoutParams lp = super.getWindow().getAttributes();
        // FLAG_KEEP_SCREEN_ON and the wake lock below both keep the display lit; the lock is
        // acquired in onResume and released in onPause, so those calls always come in pairs.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        super.getWindow().setAttributes(lp);

        setContentView(R.layout.emuview);

        // Wakelock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        // Emulator
        emulator = Emulator.getInstance(this);
        // The emulator is a shared instance; initialize, setContext and setEmuListener run before
        // emuThread starts, so the emulator already has this activity as listener when it begins
        // sending onEmuUpdate callbacks.
        emulator.initialize();
        emulator.setContext(this);
        emulator.setEmuListener(this);

        // Sound system
        Emulator.soundManager = SoundManager.getInstance(this);

        socialManager = SocialManager.getInstance(this);
        socialManager.setEmulator(emulator);

        // Views
        emulatorView = (EmulatorView) findViewById(R.id.emulator);
        viewBg = findViewById(R.id.game);
        emulatorView.setEmulator(emulator);
        // All game-area touches go to onTouch, which dispatches on ControlsMode; the on-screen pad
        // and buttons are located by their global rects rather than by their own listeners.
        viewBg.setOnTouchListener(this);

        // Controls mode and orientation
        ControlsMode = getPrefControls();
        // Read from preferences at every creation; onResume may still override ControlsMode when a
        // Zeemote is connected.
        OrientationMode = getPrefOrientation();

        txtPausedView = (TextView) findViewById(R.id.txt_paused);
        txtPausedView.setVisibility(View.GONE);

        viewPad = (ImageView) findViewById(R.id.game_dpad);
        viewButtonFire = (ImageView) findViewById(R.id.game_button_fire);
        viewButtonForce = (ImageView) findViewById(R.id.game_button_force);

        // Seeded from Emulator.getLevel() + 1, so onEmuUpdate does not call manageLevel for the
        // level the game starts on.
        current_level = Emulator.getLevel() + 1;

        application = (RtypeApplication) getApplication();

        //We reset the emulator objects depending on new screen size, then we resume the emulator
        pauseEmulator();
        // Wrapped in a pause and resume pair. Starting from a count of 0, pauseEmulator takes it
        // to -1 and resumeEmulator back to 0, and neither reaches its action. The emulator.resume
        // call after the thread starts is what actually runs the emulator.
        emulatorView.setScalingMode(application.getAspectRatio());
        resumeEmulator();

        // Pixel sizes used by onResume for the touch zone and by controlsTouch to find the
        // centered canvas offset.
        screen_width = application.getScreen_width();
        screen_height = application.getScreen_height();

        application.setPersonalBackground(viewButtonFire, "fire");
        application.setPersonalBackground(viewButtonForce, "force");
        // Sets the idle images; controlsArcade swaps the pad image with the direction pressed.
        application.setPersonalBackground(viewPad, "pad_off");

        module_in_level = false;

        // Resolves the string resources by name at runtime; achStringName must keep exactly 11
        // entries, one per achievement id from 1 to 11.
        for (int i=0;i<11;i++)
        {
            int resID = getResources().getIdentifier("com.evsavex.rtype:string/" + achStringName[i], null, null);
            achString[i] = getResources().getString(resID);
        }

        // Stored on Emulator; onEmuUpdate reads it back with Emulator.isAutofire.
        Emulator.setAutofire(getAutofirePrefs());

        // Creating emulator thread
        emuThread = new Thread()
        {
            // The whole emulator lifecycle runs off the UI thread: reset, then restore a save
            // state if one exists, then emulator.run, which keeps this thread busy until it
            // returns. onDestroy waits for that with join.
            @Override
            public void run()
            {
                // Reset emulator and start
                emulator.reset();
                // Try to reload save
                Emulator.loadSaveState(context);

                emulator.run();
            }
        };

        bIsPaused = false;
        // bIsPaused is cleared before the thread starts so the input handlers accept events right
        // away.
        emuThread.start();
        emulator.resume();

        // Makes R.id.game visible; switchToView hides any other id in its list.
        switchToView(R.id.game);

        mogaManager = MogaManager.getInstance(this);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Music resumes on gaining focus only between onResume and onPause. It pauses on losing
        // focus only when the game is paused, because otherwise onPause handles it.
        focus = hasFocus;
        if (hasFocus && running)
        {
            SoundManager.getInstance(this).ResumeMusic();
        }
        else if (!hasFocus && bIsPaused)
        {
            SoundManager.getInstance(this).PauseMusic();
        }
    }

    @Override
    protected void onDestroy()
    {
    	// Only stop emulator if we are finishing
        if (isFinishing())
        {
        	// Only a finishing activity tears down the shared emulator and resets the static
        	// counter; otherwise the emulator and thread are left in place.
        	resumeRequested = 0;

        	// Clean up, when we are finishing
            emulator.cleanUp();

            emulator = null;

            try
            {
                // Waits for emuThread's run to return after cleanUp; an InterruptedException is
                // ignored and the reference is dropped anyway.
                emuThread.join();
            }
            catch (InterruptedException e) {
            }
            emuThread = null;
        }
        // Runs on every destroy, not only when finishing.
        mogaManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Removes the Zeemote listeners added in onResume, so a paused activity gets no controller
        // events.
        RtypeApplication app = (RtypeApplication)getApplicationContext();
        if (app.isZeemoteConnected())
        {
            app.getController().removeJoystickListener(this);
            app.getController().removeButtonListener(this);
        }

        wl.release();

        // Disable running
        running = false;

        // Pausing music and emu thread
        if (!focus)
            SoundManager.getInstance(this).PauseMusic();

        // Pauses only if not already paused by the user and not finishing, and marks the game
        // paused so onResume does not restart it. A session sent to the background comes back
        // frozen with the paused text shown.
        if (!bIsPaused && !isFinishing())
        {
        	bIsPaused = true;
            pauseEmulator();
            txtPausedView.setVisibility(View.VISIBLE);
        }

        mogaManager.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The MogaManager is resumed before anything else in this method.
        mogaManager.onResume(this, true);

        wl.acquire();

        System.gc();

        // Enable running
        running = true;

        RtypeApplication app = (RtypeApplication)getApplicationContext();
        if (app.isZeemoteConnected())
        {
            // A connected Zeemote forces arcade controls; because ControlsMode is static, the
            // setting stays after the controller is gone.
            GameActivity.setControlsMode(GameActivity.CONTROLS_ARCADE);

            app.getController().addJoystickListener(this);
            app.getController().addButtonListener(this);
        }

        // Resuming music
        if (focus)
        {
            SoundManager.getInstance(this).ResumeMusic();
        }

        //Remplir le rectangle déterminant la zone tactile
        rectTouchZone.bottom = screen_height;
        // The drag zone for touch mode spans the full screen height; its horizontal extent depends
        // on OrientationMode below.
        rectTouchZone.top = 0;

        layoutGameButtons = (LinearLayout) findViewById(R.id.game_controls_buttons);
        layoutPad = (LinearLayout) findViewById(R.id.game_controls_pad);

        if ( viewPad != null && viewPad.getBackground() != null )
        {
            // Pads the pad layout by a third of the pad image's size and the buttons by a fifth of
            // the fire image's width. For a 180-pixel pad image that is 60 pixels on each side.
            layoutPad.setPadding(viewPad.getBackground().getIntrinsicWidth()/3, viewPad.getBackground().getIntrinsicHeight()/3, viewPad.getBackground().getIntrinsicWidth()/3, viewPad.getBackground().getIntrinsicHeight()/3);
            layoutGameButtons.setPadding(viewButtonFire.getBackground().getIntrinsicWidth()/5, 0, viewButtonFire.getBackground().getIntrinsicWidth()/5, viewPad.getBackground().getIntrinsicHeight()/3);
        }
        else
        {
            layoutPad.setPadding(10, 10, 10, 10);
            layoutGameButtons.setPadding(viewButtonFire.getBackground().getIntrinsicWidth()/5, 0, viewButtonFire.getBackground().getIntrinsicWidth()/5, 10);
        }


        switch(OrientationMode)
        {
            case ORIENTATION_LEFT :
                rectTouchZone.left = 0;
                // For a 1280-pixel-wide screen, left orientation makes the drag zone x 0 to 960,
                // and right orientation makes it x 320 to 1280.
                rectTouchZone.right = (int) (screen_width*0.75);
                layoutGameButtons.setGravity(Gravity.RIGHT);
                layoutPad.setGravity(Gravity.LEFT);
                break;

            case ORIENTATION_RIGHT :
                rectTouchZone.left = (int) (screen_width*0.25);
                rectTouchZone.right = screen_width;
                layoutGameButtons.setGravity(Gravity.LEFT);
                layoutPad.setGravity(Gravity.RIGHT);
                break;
        }

        // The on-screen pad is shown only in arcade mode; touch mode has only the fire and force
        // buttons.
        switch (ControlsMode)
        {
            case CONTROLS_TOUCH :
                viewPad.setVisibility(View.GONE);
                break;

            case CONTROLS_ARCADE :
                viewPad.setVisibility(View.VISIBLE);
                break;
        }

        // With a Zeemote connected all on-screen controls are hidden. The force button stays
        // hidden later because setModuleVisiblity does not show it while the Zeemote is connected.
        if (app.isZeemoteConnected())
        {
            viewPad.setVisibility(View.GONE);
            viewButtonFire.setVisibility(View.GONE);
            viewButtonForce.setVisibility(View.GONE);
        }

        // Resumes only if the user had not paused; otherwise the emulator stays stopped and the
        // paused text stays visible.
        if (!bIsPaused)
        {
        	txtPausedView.setVisibility(View.GONE);
            resumeEmulator();
            if (emulatorView != null)
            {
            	emulatorView.forceRedraw();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i)
    {
        super.onActivityResult(requestCode, resultCode, i);

        // Any started activity returning RETURN_MENU, such as the settings screen opened with
        // request code 0, leaves the game for the title screen.
        if (resultCode == RETURN_MENU)
        {
            Intent si = new Intent(this, TitleScreenActivity.class);
            startActivity(si);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false passes the volume keys to the system; every other key returns true and
        // is consumed here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            // Volume keys are left to the system
            return false;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK && !mogaManager.isConnected()) || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)
        {
            // Toggle pause
        	if (!event.isAltPressed())
        	{
        		// BACK toggles pause unless a MogaManager pad is connected, and BUTTON_SELECT
        		// always does. With ALT held, BACK goes to controlsPad instead, where it drives
        		// the force bit.
        		if (bIsPaused)
                {
            		resumeEmulator();
                    bIsPaused = false;
                    txtPausedView.setVisibility(View.GONE);
                }
                else
                {
                	pauseEmulator();
                    // Music is resumed right after pauseEmulator stops it, so while the game is
                    // paused by key the emulator is halted but the music keeps playing.
                    SoundManager.getInstance(this).ResumeMusic();
                	bIsPaused = true;
                    txtPausedView.setVisibility(View.VISIBLE);
                }
        	}
        	else
        	    controlsPad(keyCode,event);
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_START)
        {
            goToSettings();
        }
        else
        {
            // Any other key, including BACK while a pad is connected, goes to controlsPad.
            controlsPad(keyCode,event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            // Volume keys are left to the system
            return false;
        }
        else
        {
            // Every non-volume key release, BACK included, goes to controlsPad, so the bits set on
            // key down are cleared here.
            controlsPad(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
    	// A trackball press holds the fire bit and sets firePressed through showButtonPressed
    	// until the trackball is released.
    	switch (ev.getAction())
    	{
	  		case MotionEvent.ACTION_DOWN:
	            showButtonPressed(viewButtonFire, 0x40);
	  		break;
	  		case MotionEvent.ACTION_UP:
	            showButtonReleased(viewButtonFire, 0x40);
	    	break;
    	}

        return true;
    }

    private final void goToSettings()
    {
        // Call settings activity
        Intent intent = new Intent(GameActivity.this, SettingsActivity.class);
        // Request code 0; onPause pauses the emulator while the settings screen covers this one,
        // and onActivityResult handles RETURN_MENU.
        startActivityForResult(intent, 0);
    }

    /**
     * Gets the current_level.
     * @return current_level.
     */
    public int getCurrent_level()
    {
        return current_level;
    }

    /**
     * Updates the current_level.
     * @param current_level current_level to set.
     */
    public void setCurrent_level(int current_level)
    {
        this.current_level = current_level;
    }

    /**
     * Gets the orientationMode.
     * @return orientationMode.
     */
    public static int getOrientationMode()
    {
        return OrientationMode;
    }

    /**
     * Updates the orientationMode.
     * @param orientationMode orientationMode to set.
     */
    public static void setOrientationMode(int orientationMode)
    {
        OrientationMode = orientationMode;
    }

    /**
     * Called when the module value changes. A value below 1 hides the force button. A value of 1
     * or more sets module_in_level and shows the button, except while a Zeemote is connected.
     */
    public void setModuleVisiblity(int current_module)
    {
        //Si pas de module
        if (current_module < 1)
        {
            //Cacher le bouton
            viewButtonForce.setVisibility(View.GONE);
        }
        //Sinon
        else
        {
            RtypeApplication app = (RtypeApplication)getApplication();
            //Afficher le bouton SEULEMENT si pas de manette BT connectée
            if (!app.isZeemoteConnected())
            {
                viewButtonForce.setVisibility(View.VISIBLE);
            }
            module_in_level = true;
        }
    }

    public void onGameKeyChanged()
    {
        // Sends an empty state, so the emulator sees no input right after resuming. keyState
        // itself is kept, and the next setKeyStates sends it again.
        //Changer les touches lues par le jeu
        emulator.setKeyStates(0);
    }

    public void onCancel(DialogInterface dialog)
    {
        resumeEmulator();
    }

    private void resumeEmulator()
    {
        // Post-increment compares the old count: from 0 the emulator and music resume and the
        // count becomes 1. From 1 or more only the count rises.
        if (resumeRequested++ == 0)
        {
            onGameKeyChanged();
            emulator.resume();
            SoundManager.getInstance(this).ResumeMusic();
        }
    }

    private void pauseEmulator()
    {
        // Pre-decrement: only reaching exactly 0 pauses the emulator and music and stops all sound
        // effects.
        if (--resumeRequested == 0)
        {
            emulator.pause();
            SoundManager.getInstance(this).PauseMusic();

            SoundManager.getInstance(this).StopAllSFX();
        }
    }

    /**
     * Shows the view whose id matches and makes every other id in the list INVISIBLE; the list
     * holds one id.
     */
    private void switchToView(int visibleViewId)
    {
        final int[] allGameThemeViewIds = new int[] {
            R.id.game
        };

        for (int i = 0; i < allGameThemeViewIds.length; i++)
        {
            findViewById(allGameThemeViewIds[i]).setVisibility(
                (allGameThemeViewIds[i] == visibleViewId) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shared input bit mask: 0x40 fire, 0x80 force, 0x100 right, 0x200 left, 0x400 down, 0x800 up,
     * and 0x4000 from Zeemote game action 7. Every input path edits it and sends the whole mask,
     * so bits from different sources add up.
     */
    private int keyState = 0;

    /**
     * A null view only changes bits; only the fire button view sets firePressed, which holds off
     * autofire.
     */
    public void showButtonPressed(View v, int key)
    {
        if (v != null)
            v.setPressed(true);
        if (v == viewButtonFire)
            firePressed = true;

        keyState |= key;
        emulator.setKeyStates(keyState);
    }

    /**
     * Clears the given bits and sends the mask at once; controlsArcade passes null with both
     * direction masks to drop all directions before recomputing them.
     */
    public void showButtonReleased(View v, int key)
    {
        if (v != null)
            v.setPressed(false);
        if (v == viewButtonFire)
            firePressed = false;

        keyState &= ~key;
        emulator.setKeyStates(keyState);
    }


    /**
     * Defaults to CONTROLS_TOUCH when no choice has been stored.
     */
    public int getPrefControls()
    {
        prefControls = getSharedPreferences("CONTROLS", Activity.MODE_PRIVATE);
        return prefControls.getInt("num_controls", CONTROLS_TOUCH);
    }

    /**
     * Defaults to ORIENTATION_LEFT when no choice has been stored.
     */
    public int getPrefOrientation()
    {
        prefOrientation = getSharedPreferences("ORIENTATION", Activity.MODE_PRIVATE);
        return prefOrientation.getInt("orientation", ORIENTATION_LEFT);
    }

    /**
     * Dead-zone radius in pixels, a sixth of the pad image's intrinsic width, or 15 if there is no
     * image. For a 150-pixel pad the radius is 25, so touches within 25 pixels of the center press
     * no direction.
     */
    private final int DEAD_ZONE_R()
    {
        int rez = 15;

        try
        {
            if (viewPad != null &&
                viewPad.getBackground() != null)
            {
                rez = viewPad.getBackground().getIntrinsicWidth()/6;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return rez;
    }


    //Pad Numérique mutltitouch
    private double PAD_DELTA_ANGLE = 10;

    /**
     * Direction sectors in degrees, each 90 wide plus 10 on both sides: right 305 to 360 and 0 to
     * 55, left 125 to 235, 35 to 145 and 215 to 325. Each diagonal sector overlaps one of a
     * neighbor by 20 degrees, so two directions are pressed at once.
     */
    private double PAD_RIGHT_ANGLE_MIN = 315 - PAD_DELTA_ANGLE;
    private double PAD_RIGHT_ANGLE_MAX = 45 + PAD_DELTA_ANGLE;
    private double PAD_LEFT_ANGLE_MIN = 135 - PAD_DELTA_ANGLE;
    private double PAD_LEFT_ANGLE_MAX = 225 + PAD_DELTA_ANGLE;
    private double PAD_UP_ANGLE_MIN = 45 - PAD_DELTA_ANGLE;
    private double PAD_UP_ANGLE_MAX = 135 + PAD_DELTA_ANGLE;
    private double PAD_DOWN_ANGLE_MIN = 225 - PAD_DELTA_ANGLE;
    private double PAD_DOWN_ANGLE_MAX = 315 + PAD_DELTA_ANGLE;

    /**
     * Arcade mode: the first pointer to land on the pad, the fire button or the force button owns
     * it until it lifts or leaves. Any input arriving while the game is paused or after the
     * emulator is gone is consumed and ignored.
     */
    public boolean controlsArcade(View v, MotionEvent m)
    {
        if (bIsPaused || emulator == null)
            return true;

        // The pad's hit box grows by a third of its size on every side, keeping the same center. A
        // 150x150 pad accepts touches in a 250x250 box, so a finger can slide off the image
        // without losing the pad.
        viewPad.getGlobalVisibleRect(rectPad);

        final int h = this.rectPad.height();
        final int w = this.rectPad.width();

        this.rectPad.bottom += h/3;
        this.rectPad.top -= h/3;
        this.rectPad.right += w/3;
        this.rectPad.left -= w/3;

        viewButtonFire.getGlobalVisibleRect(rectButtonFire);
        viewButtonForce.getGlobalVisibleRect(rectButtonForce);

        // The pointer bits hold the index of the pointer that changed, and the code uses that
        // value as an index.
        int action = m.getAction() & MotionEvent.ACTION_MASK;
        int actionPointerId = (m.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>
        MotionEvent.ACTION_POINTER_ID_SHIFT;
        // For MOVE every pointer is checked because MOVE does not say which one moved; for any
        // other action only the changed pointer is checked.
        int pointerCount = 1, pid = m.getPointerId(actionPointerId);

        if (action == MotionEvent.ACTION_MOVE)
            pointerCount = m.getPointerCount();

        for(int i = 0; i < pointerCount; i++)
        {
            int index = actionPointerId;
            if (action == MotionEvent.ACTION_MOVE)
            {
                index = i;
                pid = m.getPointerId(index);
            }

            // Detection of touched area
            int x = (int)m.getX(index);
            int y = (int)m.getY(index);
            rectTouch.left = x;
            rectTouch.top = y;
            rectTouch.right = x+1;
            rectTouch.bottom = y+1;

            // The pad reacts to a new pointer only while it is free, and afterwards only to the
            // pointer that owns it.
            if( (Rect.intersects(rectTouch, rectPad) && PID_PAD == -1) || PID_PAD == pid)
            {
                // Release all directions before computing the new ones
                showButtonReleased(null, GAMEPAD_LEFT_RIGHT | GAMEPAD_UP_DOWN);

                // The center of the enlarged rect, which equals the center of the pad image.
                int padCenterX = this.rectPad.left + this.rectPad.width()/2;
                int padCenterY = this.rectPad.top + this.rectPad.height()/2;
                double distance = 0;
                float distXPoints = 0;
                float distYPoints = 0;
                distXPoints = Math.abs(padCenterX - x);
                distYPoints = Math.abs(padCenterY - y);
                distance = Math.sqrt(distXPoints*distXPoints + distYPoints*distYPoints);

                double angle = 0;
                double X = padCenterX - x;
                double Y = padCenterY - y;
                // Gives the direction from pad center to finger in 0 to 360 degrees, with screen y
                // pointing down. A finger 30 pixels right of center gives atan2(0, -30) = 180
                // degrees, plus 180 = 360, which is right. A finger 30 pixels below center gives
                // atan2(-30, 0) = -90 degrees, plus 180 = 90, which is down.
                angle = Math.atan2(Y, X) * (180/Math.PI) + 180;

                boolean bRight = false, bLeft = false, bDown = false, bUp = false;
                // Inside the dead zone all four flags stay false, so a touch near the center
                // leaves every direction released.
                if (distance > DEAD_ZONE_R())
                {
                    if ((angle >= PAD_RIGHT_ANGLE_MIN && angle <= 360) || (angle >= 0 && angle <= PAD_RIGHT_ANGLE_MAX))
                        bRight = true;
                    else
                        bRight = false;

                    if (angle >= PAD_LEFT_ANGLE_MIN && angle <= PAD_LEFT_ANGLE_MAX)
                        bLeft = true;
                    else
                        bLeft = false;

                    // Because screen y grows downward, the 35 to 145 sector below the finger
                    // points down and sets bDown, and the sector held in the DOWN constants sets
                    // bUp.
                    if (angle >= PAD_UP_ANGLE_MIN && angle <= PAD_UP_ANGLE_MAX)
                        bDown = true;
                    else
                        bDown = false;

                    if (angle >= PAD_DOWN_ANGLE_MIN && angle <= PAD_DOWN_ANGLE_MAX)
                        bUp = true;
                    else
                        bUp = false;
                }

                switch (action)
                {
                    // Lifting the owning finger frees the pad; the directions were already cleared
                    // by showButtonReleased above.
                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_POINTER_UP :
                    {
                        application.setPersonalBackground(viewPad, "pad_off");
                        PID_PAD = -1;
                    }
                    break;

                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_POINTER_DOWN :
                    case MotionEvent.ACTION_MOVE :
                    {
                        // Takes ownership for a new pointer before checking the bounds, so a
                        // finger that has slid outside the enlarged rect releases the pad in the
                        // next step.
                        if (PID_PAD != pid)
                            PID_PAD = pid;

                        // Leaving the enlarged rect frees the pad without setting directions, so
                        // all directions remain released.
                        if (!Rect.intersects(rectTouch, rectPad))
                        {
                            PID_PAD = -1;
                            application.setPersonalBackground(viewPad, "pad_off");
                            break;
                        }

                        // Left and right sectors never overlap, nor do up and down, so at most one
                        // bit of each axis is set.
                        keyState &= ~GAMEPAD_LEFT_RIGHT;
                        if (bLeft)
                            keyState |= 0x200;
                        else if (bRight)
                            keyState |= 0x100;

                        keyState &= ~GAMEPAD_UP_DOWN;
                        if (bUp)
                            keyState |= 0x800;
                        else if (bDown)
                            keyState |= 0x400;

                        // Picks one of nine pad images from the two axes; with both axes clear,
                        // which includes the dead zone, it shows pad_off.
                        if (bUp)
                        {
                            if (bLeft)
                                application.setPersonalBackground(viewPad, "pad_up_left");
                            else if (bRight)
                                application.setPersonalBackground(viewPad, "pad_up_right");
                            else
                                application.setPersonalBackground(viewPad, "pad_up");
                        }
                        else if (bDown)
                        {
                            if (bLeft)
                                application.setPersonalBackground(viewPad, "pad_down_left");
                            else if (bRight)
                                application.setPersonalBackground(viewPad, "pad_down_right");
                            else
                                application.setPersonalBackground(viewPad, "pad_down");
                        }
                        else
                        {
                            if (bLeft)
                                application.setPersonalBackground(viewPad, "pad_left");
                            else if (bRight)
                                application.setPersonalBackground(viewPad, "pad_right");
                            else
                                application.setPersonalBackground(viewPad, "pad_off");
                        }

                        emulator.setKeyStates(keyState);
                    }
                    break;
                }
            }

            // Bouton tir
            if( (Rect.intersects(rectTouch, rectButtonFire) && PID_FIRE == -1) || PID_FIRE == pid )
            {
                // The fire button is pressed when a new pointer reaches it. It is released when
                // its owner moves outside the button, lifts, or gets ACTION_OUTSIDE.
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_POINTER_DOWN :
                    case MotionEvent.ACTION_MOVE :
                    {
                        // A pointer that already owns the button and is still on it changes
                        // nothing here.
                        if (pid != PID_FIRE)
                        {
                            showButtonPressed(viewButtonFire, 0x40);
                            PID_FIRE = pid;
                        }
                        else if (!Rect.intersects(rectTouch, rectButtonFire))
                        {
                            showButtonReleased(viewButtonFire, 0x40);
                            PID_FIRE = -1;
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_POINTER_UP :
                    {
                        showButtonReleased(viewButtonFire, 0x40);
                        PID_FIRE = -1;
                    }
                    break;

                    case MotionEvent.ACTION_OUTSIDE :
                    {
                        showButtonReleased(viewButtonFire, 0x40);
                        PID_FIRE = -1;
                    }
                    break;
                }
            }

            // Bouton Force
            if( (Rect.intersects(rectTouch, rectButtonForce) && PID_FORCE == -1) || PID_FORCE == pid )
            {
                // Same ownership rules as fire, applied to the force bit 0x80.
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_POINTER_DOWN :
                    case MotionEvent.ACTION_MOVE :
                    {
                        if (pid != PID_FORCE)
                        {
                            showButtonPressed(viewButtonForce, 0x80);
                            PID_FORCE = pid;
                        }
                        else if (!Rect.intersects(rectTouch, rectButtonForce))
                        {
                            showButtonReleased(viewButtonForce, 0x80);
                            PID_FORCE = -1;
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_POINTER_UP :
                    {
                        showButtonReleased(viewButtonForce, 0x80);
                        PID_FORCE = -1;
                    }
                    break;

                    case MotionEvent.ACTION_OUTSIDE :
                    {
                        showButtonReleased(viewButtonForce, 0x80);
                        PID_FORCE = -1;
                    }
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Touch mode: fire and force work as in arcade mode, and a finger that lands in rectTouchZone
     * drags a position written to the emulator. As in arcade mode, input is dropped while paused
     * or after the emulator is gone.
     */
    public boolean controlsTouch(View v, MotionEvent m)
    {
        if (bIsPaused || emulator == null)
            return true;

        // The buttons' screen rects are refreshed on each event so that layout changes made in
        // onResume are picked up.
        viewButtonFire.getGlobalVisibleRect(rectButtonFire);
        viewButtonForce.getGlobalVisibleRect(rectButtonForce);

        int action = m.getAction() & MotionEvent.ACTION_MASK;
        int actionPointerId = (m.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>
        MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerCount = 1, pid = m.getPointerId(actionPointerId);

        if (action == MotionEvent.ACTION_MOVE)
            pointerCount = m.getPointerCount();

        for(int i = 0; i < pointerCount; i++)
        {
            int index = actionPointerId;
            if (action == MotionEvent.ACTION_MOVE)
            {
                index = i;
                pid = m.getPointerId(index);
            }

            // Detection of touched area
            int x = (int)m.getX(index);
            int y = (int)m.getY(index);
            rectTouch.left = x;
            rectTouch.top = y;
            rectTouch.right = x+1;
            rectTouch.bottom = y+1;

            // Bouton tir
            if( (Rect.intersects(rectTouch, rectButtonFire) && PID_FIRE == -1) || PID_FIRE == pid )
            {
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_POINTER_DOWN :
                    case MotionEvent.ACTION_MOVE :
                    {
                        if (pid != PID_FIRE)
                        {
                            showButtonPressed(viewButtonFire, 0x40);
                            PID_FIRE = pid;
                        }
                        else if (!Rect.intersects(rectTouch, rectButtonFire))
                        {
                            showButtonReleased(viewButtonFire, 0x40);
                            PID_FIRE = -1;
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_POINTER_UP :
                    {
                        showButtonReleased(viewButtonFire, 0x40);
                        PID_FIRE = -1;
                    }
                    break;

                    case MotionEvent.ACTION_OUTSIDE :
                    {
                        showButtonReleased(viewButtonFire, 0x40);
                        PID_FIRE = -1;
                    }
                    break;
                }
            }

            // Bouton Force
            if( (Rect.intersects(rectTouch, rectButtonForce) && PID_FORCE == -1) || PID_FORCE == pid )
            {
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_POINTER_DOWN :
                    case MotionEvent.ACTION_MOVE :
                    {
                        if (pid != PID_FORCE)
                        {
                            showButtonPressed(viewButtonForce, 0x80);
                            PID_FORCE = pid;
                        }
                        else if (!Rect.intersects(rectTouch, rectButtonForce))
                        {
                            showButtonReleased(viewButtonForce, 0x80);
                            PID_FORCE = -1;
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_POINTER_UP :
                    {
                        showButtonReleased(viewButtonForce, 0x80);
                        PID_FORCE = -1;
                    }
                    break;

                    case MotionEvent.ACTION_OUTSIDE :
                    {
                        showButtonReleased(viewButtonForce, 0x80);
                        PID_FORCE = -1;
                    }
                    break;
                }
            }

            // One finger at a time drags: a new pointer in the zone takes it only while it is
            // free, and then only that pointer counts. A finger that starts on a button inside the
            // zone also starts a drag.
            if ((Rect.intersects(rectTouch, rectTouchZone) && PID_TOUCH == -1) || pid == PID_TOUCH)
            {
                float x_canvas;
                float y_canvas;

                switch (action)
                {

                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_POINTER_DOWN :
                    {
                        // Starts each drag from the emulator's current values 4 and 5, so the
                        // finger moves the position relative to where it is, not to an absolute
                        // spot.
                        x_rtype = emulator.getGameValue(4,0);
                        y_rtype = emulator.getGameValue(5,0);

                        // Removes the centered canvas margin and scales to 384 by 256 units with y
                        // flipped. On a 1280x720 screen with a 1080x720 canvas the margin is 100,
                        // so a touch at (640, 360) gives x 192 and y 255 - 128 = 127.
                        x_canvas = x - (screen_width-EmulatorView.canvas_width)/2.0f;
                        y_canvas = y - (screen_height-EmulatorView.canvas_height)/2.0f;
                        last_finger_x = (int) (384.0f*x_canvas/EmulatorView.canvas_width);
                        last_finger_y = 255 - (int) (256.0f*y_canvas/EmulatorView.canvas_height);
                        PID_TOUCH = pid;
                    }
                    break;

                    case MotionEvent.ACTION_MOVE :
                    {
                        // Only the owning pointer moves the position; the delta since the last
                        // sample is added and then clamped.
                        if (PID_TOUCH == pid)
                        {
                            x_canvas = x - (screen_width-EmulatorView.canvas_width)/2.0f;
                            y_canvas = y - (screen_height-EmulatorView.canvas_height)/2.0f;
                            int current_finger_x = (int) (384.0f*x_canvas/EmulatorView.canvas_width);
                            int current_finger_y = 255 - (int) (256.0f*y_canvas/EmulatorView.canvas_height);

                            int dx_finger = current_finger_x-last_finger_x;
                            int dy_finger = current_finger_y-last_finger_y;
                            x_rtype += dx_finger;
                            y_rtype += dy_finger;

                            // Clamped to 0 to 384 across and 0 to 256 down, however far the finger
                            // moves.
                            if (x_rtype < 0)
                                x_rtype = 0;
                            if (x_rtype > 384)
                                x_rtype = 384;

                            if (y_rtype < 0)
                                y_rtype = 0;
                            if (y_rtype > 256)
                                y_rtype = 256;

                            // Vertical finger movement of more than one unit writes 0 or 39 to
                            // value 7, depending on its sign; smaller changes leave value 7 alone.
                            if (dy_finger > 1)
                                emulator.setGameValue(7,0,0);
                            else if (dy_finger < -1)
                                emulator.setGameValue(7,39,0);

                            emulator.setGameValue(6,x_rtype,y_rtype);

                            last_finger_x = current_finger_x;
                            last_finger_y = current_finger_y;
                        }
                        else
                        {
                            // A move from a pointer that does not own the drag, while the drag is
                            // free, starts a new drag the same way ACTION_DOWN does.
                            x_rtype = emulator.getGameValue(4,0);
                            y_rtype = emulator.getGameValue(5,0);

                            x_canvas = x - (screen_width-EmulatorView.canvas_width)/2.0f;
                            y_canvas = y - (screen_height-EmulatorView.canvas_height)/2.0f;
                            last_finger_x = (int) (384.0f*x_canvas/EmulatorView.canvas_width);
                            last_finger_y = 255 - (int) (256.0f*y_canvas/EmulatorView.canvas_height);
                            PID_TOUCH = pid;
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_POINTER_UP :
                    {
                        // Lifting the owning finger or getting ACTION_OUTSIDE frees the drag; the
                        // position already written stays.
                        PID_TOUCH = -1;
                    }
                    break;

                    case MotionEvent.ACTION_OUTSIDE :
                    {
                        PID_TOUCH = -1;
                    }
                    break;
                }
            }
        }

        return true;
    }

    //Gestion des touches du pad
    private boolean controlsPad(int keyCode,KeyEvent event)
    {
        // Maps keys to bits: DPAD_CENTER is fire, SEARCH and BACK are force, and the D-pad arrows
        // are directions. Each key sets its bit on down and clears it on up, and any other key
        // just sends the current mask again.
        int action=event.getAction();
        //Tir
        if  (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            switch (action)
            {
                case KeyEvent.ACTION_DOWN  :
                    // firePressed tracks the key so autofire stays off while it is held.
                    if (!firePressed)
                        firePressed = true;
                    keyState |= 0x40;
                    break;
                case KeyEvent.ACTION_UP  :
                    if (firePressed)
                        firePressed = false;
                    keyState &= ~0x40;
                    break;
            }
            emulator.setKeyStates(keyState);
        }
        //Force
            else if  (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Reached from onKeyDown only for SEARCH or ALT+BACK, but from onKeyUp for any BACK
            // release, so BACK always clears the force bit when it is let go.
            switch (action)
            {
                case KeyEvent.ACTION_DOWN  :
                    keyState |= 0x80;
                    break;
                case KeyEvent.ACTION_UP  :
                    keyState &= ~0x80;
                    break;
            }
            emulator.setKeyStates(keyState);
        }
        //Haut Bas Droite Gauche
        else
        {
            // Up and down each set their own bit, so holding both arrow keys sets both bits; the
            // touch pad never does this.
            if (action == KeyEvent.ACTION_DOWN)
            {
                if  (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    keyState |= 0x400;
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                {
                    keyState |= 0x800;
                }

                if  (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    keyState |= 0x100;
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    keyState |= 0x200;
                }
            }
            else if (action == KeyEvent.ACTION_UP)
            {
                if  (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    keyState &= ~0x400;
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                {
                    keyState &= ~0x800;
                }

                if  (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    keyState &= ~0x100;
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    keyState &= ~0x200;
                }
            }

            emulator.setKeyStates(keyState);
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m)
    {
        // Unknown modes return false, leaving the touch unhandled.
        switch (ControlsMode)
        {
            case CONTROLS_TOUCH  :
                return controlsTouch(v, m);
            case CONTROLS_ARCADE    :
                return controlsArcade(v, m);
        }

        return false;
    }

    /**
     * Takes effect on the next touch event; the on-screen pad's visibility changes only at the
     * next onResume.
     */
    public static void setControlsMode(int controlsMode)
    {
        ControlsMode = controlsMode;
    }

    /**
     * Gets the controlsMode.
     * @return controlsMode.
     */
    public static int getControlsMode()
    {
        return ControlsMode;
    }

    /**
     * Gestion du passage des niveaux
     * @param nbLevel
     */
    public void manageLevel(int nbLevel)
    {
        // Si niveau 9, fin de partie
        if(nbLevel == 9)
        {
            // Stop emulator
            pauseEmulator();

            // Check for first no death achievement
            int lives_won_at_level_8 = getLivesWon(emulator.getGameValue(2, 0)) - lives_won_before_level_8;
            // Lives now compared with lives at level 8's start plus lives earned from score during
            // level 8. At 3 lives with score 140000 (1 earned), ending at 160000 (2 earned) counts
            // as no loss only with 4 lives. A count of 9 also passes.
            int lives = emulator.getGameValue(1, 0);
            boolean gameNotOver = (lives_before_level_8 + lives_won_at_level_8 == lives) || (lives == 9);

            if (gameNotOver)
            {
                // Each unlock is guarded by isAchievementUnlocked, so the toast appears only the
                // first time.
                if (!SocialManager.getInstance(this).isAchievementUnlocked(6))
                {
                    SocialManager.getInstance(this).setAchievementPercentComplete(6,100);
                    displayAchievement(6);
                }
            }

            // check for difficulty achievements.
            prefDiff = getSharedPreferences("MAX_DIFF", Activity.MODE_PRIVATE);
            // The first completion ever (num_diff 0) records 1, resets the stored furthest stage
            // to 0 and unlocks achievement 4. Later completions at difficulty 1 unlock 5, and 3 if
            // the run began at level one; at other difficulties a run from level one unlocks 2.
            int nb = prefDiff.getInt("num_diff", 0);
            if (nb == 0)
            {
                // Enregistrer le nouveau score
                SharedPreferences.Editor editPrefsSettingsDiff = prefDiff.edit();
                editPrefsSettingsDiff.putInt("num_diff", 1);
                editPrefsSettingsDiff.commit();

                //remettre les levels au départ
                prefLevels = getSharedPreferences("MAX_LVL", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editPrefsSettingsLevel = prefLevels.edit();
                editPrefsSettingsLevel.putInt("num_lvl", 0);
                editPrefsSettingsLevel.commit();

                //Terminer le jeu pour la premiere fois
                if (!SocialManager.getInstance(this).isAchievementUnlocked(4))
                {
                    SocialManager.getInstance(this).setAchievementPercentComplete(4,100);
                    displayAchievement(4);
                }
            }
            else if (Emulator.getDifficulty() == 1)
            {
                if (!SocialManager.getInstance(this).isAchievementUnlocked(5))
                {
                    SocialManager.getInstance(this).setAchievementPercentComplete(5,100);
                    displayAchievement(5);
                }

                if (start_at_level_one && !SocialManager.getInstance(this).isAchievementUnlocked(3))
                {
                    SocialManager.getInstance(this).setAchievementPercentComplete(3,100);
                    displayAchievement(3);
                }
            }
            else if(start_at_level_one && !SocialManager.getInstance(this).isAchievementUnlocked(2))
            {
                SocialManager.getInstance(this).setAchievementPercentComplete(2,100);
                displayAchievement(2);
            }

            // Cleared before the next screen opens so a later game must set it again.
            start_at_level_one = false;

            // Last score to transmit
            emulator.setLastScore(emulator.getGameValue(2,0));

            // Display game complete menu
            Intent i = new Intent(this, GameCompleteActivity.class);
            // Pausing above stops the emulator before this activity finishes; GameCompleteActivity
            // reads the score stored by setLastScore.
            startActivity(i);
            finish();
        }
        else
        {
            // Stage index within the 8-stage loop
            int level_space = (nbLevel-1)%8;

            // Register the furthest stage reached
            prefLevels = getSharedPreferences("MAX_LVL", Activity.MODE_PRIVATE);
            // Stage index 0 to 7 within the 8-stage loop: levels 1 to 8 map to 0 to 7 and level 10
            // maps back to 1. The stored furthest stage only ever grows, until the first
            // completion resets it to 0.
            int nb = prefLevels.getInt("num_lvl", 0);

            //Si niveau inédit
            if (level_space > nb)
            {
                // Enregistrer la progression
                SharedPreferences.Editor editPrefsSettingsLevel = prefLevels.edit();
                editPrefsSettingsLevel.putInt("num_lvl", level_space);
                editPrefsSettingsLevel.commit();
            }

            // Index 1 means the game has moved to its second stage, which unlocks achievement 1.
            // Index 7 unlocks achievement 10 and records the lives baseline for the level-8 check.
            switch (level_space)
            {
                case 1 : //Complete stage 1
                    if (!SocialManager.getInstance(this).isAchievementUnlocked(1))
                    {
                        SocialManager.getInstance(this).setAchievementPercentComplete(1,100);
                        displayAchievement(1);
                    }
                    break;
                case 7 :
                    if(!SocialManager.getInstance(this).isAchievementUnlocked(10))
                    {
                        SocialManager.getInstance(this).setAchievementPercentComplete(10,100);
                        displayAchievement(10);
                    }

                    // Captured when level 8 begins; the level-9 branch subtracts these from the
                    // end-of-game values.
                    lives_before_level_8 = emulator.getGameValue(1, 0);
                    lives_won_before_level_8 = getLivesWon(emulator.getGameValue(2, 0));
                    break;
            }
        }
    }

    /**
     * Emulator update.
     */
    @Override
    public final void onEmuUpdate()
    {
        // Runs once per emulator update. It refreshes the force button on module changes, drives
        // autofire, handles level changes and game over, and checks the score achievement.
        int current_module;
        current_module = emulator.getGameValue(8,0);
        //Si modification du module choisi => actualiser le bouton
        if (current_module != last_module)
        {
            // Only a change in value 8 updates the force button, so module_in_level is set again
            // only when a module is newly picked up.
            setModuleVisiblity(current_module);
        }
        last_module = current_module;

        // Autofire alternates the fire bit each update while no real fire input is held: updates
        // 0, 2, 4 set it and 1, 3, 5 clear it. With a negative count after wrap-around, the
        // remainder is 0 or -1, so the alternation continues.
        if (Emulator.isAutofire() && !firePressed)
        {
            if (autofireVar++%2 == 0)
            {
                keyState |= 0x40;
                emulator.setKeyStates(keyState);
            }
            else
            {
                keyState &= ~0x40;
                emulator.setKeyStates(keyState);
            }
        }

        // Any change in value 3, up or down, goes to manageLevel, and then becomes current_level
        // so it fires once per change.
        int new_level = emulator.getGameValue(3, 0);

        //Si modification du niveau, gérer le passage de niveau
        if (new_level != current_level)
        {
            // manageLevel runs before current_level changes, so during it current_level still
            // holds the previous level.
            manageLevel(new_level);
            current_level = new_level;
            //gestion des contrôles
            if (ControlsMode == CONTROLS_ARCADE)
            {
                // Reaching any new level while in arcade mode unlocks achievement 11.
                if (!SocialManager.getInstance(this).isAchievementUnlocked(11))
                {
                    SocialManager.getInstance(this).setAchievementPercentComplete(11,100);
                    displayAchievement(11);
                }
            }

            // Le mode "No mods" n'étant pas considéré comme une achievement,
            // il faut lancer ce succès si le nouveau niveau ne contient pas de module
            if (!module_in_level)
                {
                // No module seen since the last clear unlocks achievement 7. If a module was seen
                // but the force button is hidden now, the flag is cleared for the next level. If a
                // module is still held, the flag stays true.
                if (!SocialManager.getInstance(this).isAchievementUnlocked(7))
                    {
                    SocialManager.getInstance(this).setAchievementPercentComplete(7,100);
                    displayAchievement(7);
                    }
                }
            // Sinon vérifier que le niveau d'avant avait un module (Optimisé pour pas avoir à faire plus de calculs: la visibilité du bouton changeant à chaque changement de module,
            // il suffit de vérifier si le bouton est toujours visible, sinon, plus de module, et à partir d'ici module_in_level n'a pas vocation à remonter à true pour le niveau en cours)
            else if (viewButtonForce.getVisibility() == View.GONE)
                module_in_level = false;
        }

        //si le jeu est fini
        if(emulator.getGameValue(1,0) == 0)
        {
            // Stop emulator
            pauseEmulator();

            // Last score to transmit
            emulator.setLastScore(emulator.getGameValue(2,0));

            // Achievement for losing all lives on the first level
            if (current_level == 1 && !SocialManager.getInstance(this).isAchievementUnlocked(9))
            {
                // Running out with current_level 1 means the game was lost on the first level.
                SocialManager.getInstance(this).setAchievementPercentComplete(9,100);
                displayAchievement(9);
            }

            //Reset start optional level
            start_at_level_one = false;

            // Display game over menu
            Intent i = new Intent(this, GameOverActivity.class);
            // This runs from the same update that saw value 1 reach 0; pauseEmulator above stops
            // the emulator before the new screen starts.
            startActivity(i);

            finish();
        }

        // Checked on every update, but the unlocked-check means the toast is shown once.
        if (emulator.getGameValue(2,0) >= 174500)
        {
            if (!SocialManager.getInstance(this).isAchievementUnlocked(8))
            {
                SocialManager.getInstance(this).setAchievementPercentComplete(8,100);
                displayAchievement(8);
            }
        }

        if (emulator == null)
            return;
    }

    /**
     * Defaults to on when nothing has been stored.
     */
    public boolean getAutofirePrefs()
    {
        prefAutofire = getSharedPreferences("AUTOFIRE", Activity.MODE_PRIVATE);
        return prefAutofire.getBoolean("Autofire", true);
    }

    public static void setStart_at_level_one(boolean start_at_level_one) {
        GameActivity.start_at_level_one = start_at_level_one;
    }

    // Number of extra lives earned for the given score.
    private int getLivesWon(int score)
    {
        // Counts thresholds crossed: 50000, 150000, 250000, 400000 and 600000, capped at 5. A
        // score of 200000 gives 2.
        int lives;

        if(score < 50000)
            lives = 0;
        else if (score < 150000)
            lives = 1;
        else if (score < 250000)
            lives = 2;
        else if (score < 400000)
            lives = 3;
        else if (score < 600000)
            lives = 4;
        else
            lives = 5;

        return lives;
    }

    public void displayAchievement(int id)
    {
        // Looks up the ach_<id> drawable by name, so every id from 1 to 11 needs a matching
        // drawable; the title comes from achString[id - 1].
        int resID = getResources().getIdentifier("com.evsavex.rtype:drawable/ach_"+id, null, null);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(resID);

        TextView text = (TextView) layout.findViewById(R.id.text);
        // Prefixes the localized unlocked label to the achievement title.
        text.setText(getString(R.string.rt_achievement_unlocked) + " " + achString[id - 1]);
        text.setGravity(Gravity.CENTER_VERTICAL);

        // A long toast at the bottom using the inflated custom layout, built on the application
        // context.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void buttonPressed(ButtonEvent event) {
        // Zeemote button events share controlsBTPad; pressed and released differ only in the flag
        // passed.
        Log.d("r", "button pressed");
        controlsBTPad(event, true);
    }

    @Override
    public void buttonReleased(ButtonEvent event) {
        Log.d("r","button released");
        controlsBTPad(event, false);
    }

    @Override
    public void joystickMoved(JoystickEvent event) {
        // Get the X and Y positions of the joystick event, scaled from -100 to 100
        int nX = event.getScaledX(-100, 100);
        // Applies the on-screen pad's sector logic to the stick, with center (0, 0) in the -100 to
        // 100 scale. Full right (100, 0) gives atan2(0, -100) plus 180 = 360, which is right.
        int nY = event.getScaledY(-100, 100);

        int padCenterX = 0;
        int padCenterY = 0;
        double distance = 0;
        float distXPoints = 0;
        float distYPoints = 0;
        distXPoints = Math.abs(padCenterX - nX);
        distYPoints = Math.abs(padCenterY - nY);
        distance = Math.sqrt(distXPoints*distXPoints + distYPoints*distYPoints);

        double angle = 0;
        double X = padCenterX - nX;
        double Y = padCenterY - nY;
        angle = Math.atan2(Y, X) * (180/Math.PI) + 180;

        boolean bRight = false, bLeft = false, bDown = false, bUp = false;
        // Direction bits are cleared before the dead-zone test, so a small deflection releases
        // every direction.
        keyState &= ~(GAMEPAD_LEFT_RIGHT | GAMEPAD_UP_DOWN);
        // Compared with the same pixel-based DEAD_ZONE_R value the on-screen pad uses, although
        // the stick is on a -100 to 100 scale.
        if (distance > DEAD_ZONE_R())
        {
            if ((angle >= PAD_RIGHT_ANGLE_MIN && angle <= 360) || (angle >= 0 && angle <= PAD_RIGHT_ANGLE_MAX))
                bRight = true;
            else
                bRight = false;

            if (angle >= PAD_LEFT_ANGLE_MIN && angle <= PAD_LEFT_ANGLE_MAX)
                bLeft = true;
            else
                bLeft = false;

            if (angle >= PAD_UP_ANGLE_MIN && angle <= PAD_UP_ANGLE_MAX)
                bDown = true;
            else
                bDown = false;

            if (angle >= PAD_DOWN_ANGLE_MIN && angle <= PAD_DOWN_ANGLE_MAX)
                bUp = true;
            else
                bUp = false;
        }

        /*
         * condition d'appoint si la manette renvoie des valeurs même au repos
         * on ne sait jamais
         */
        if(nX == 0 && nY == 0)
        {
            // An exactly centered stick resets the pad image and frees PID_PAD, with no direction
            // bits set.
            application.setPersonalBackground(viewPad, "pad_off");
            PID_PAD = -1;
        }
        else
        {
            // Each flag sets its own bit; within an axis the sectors do not overlap, so at most
            // one bit per axis is set.
            if (bLeft)
                keyState |= 0x200;
            if (bRight)
                keyState |= 0x100;
            if (bUp)
                keyState |= 0x800;
            if (bDown )
                keyState |= 0x400;
        }

        emulator.setKeyStates(keyState);
    }

    /**
     * Same toggle as the pause key in onKeyDown, including the music resuming after pauseEmulator;
     * it changes views, so it must run on the UI thread.
     */
    public final void pauseResume()
    {
        if (bIsPaused)
        {
            resumeEmulator();
            bIsPaused = false;
            txtPausedView.setVisibility(View.GONE);
        }
        else
        {
            pauseEmulator();
            SoundManager.getInstance(this).ResumeMusic();
            bIsPaused = true;
            txtPausedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Game action 5 drives fire and firePressed, action 6 drives force and action 7 drives bit
     * 0x4000; other actions change no bits but the mask is still sent.
     */
    private boolean controlsBTPad(ButtonEvent keyEvent, boolean isPush)
    {
        int action = keyEvent.getButtonGameAction();

        if (isPush)
        {
            switch (action)
            {
                case 5:
                    keyState |= 0x40;
                    firePressed = true;
                    break;
                case 6:
                    keyState |= 0x80;
                    break;
                case 7:
                    keyState |= 0x4000;
                    // Posted with runOnUiThread so the view changes in pauseResume run on the UI
                    // thread whichever thread delivers the event; only the press toggles pause,
                    // the release only clears the bit.
                    runOnUiThread(
                        new Runnable()
                        {
                          @Override
                          public final void run()
                          {
                            pauseResume();
                          }
                        });
                    break;
            }
        }
        else
        {
            switch (action)
            {
                case 5:
                    keyState &= ~0x40;
                    firePressed = false;
                    break;
                case 6:
                    keyState &= ~0x80;
                    break;
                case 7:
                    keyState &= ~0x4000;
                    break;
            }
        }

        // The full mask is sent after every event, so Zeemote bits combine with any held touch or
        // key bits.
        emulator.setKeyStates(keyState);

        return true;
    }
}
