/*
 * Runs the game's title screen. onCreate builds a full-screen layout, applies stored volume
 * levels, shows or hides optional buttons by application property, and pads the layouts from the
 * display size and background widths. onStart starts menu music, may show a first-launch dialog,
 * and starts a thread that hands this Runnable to the UI thread, beginning an endless halo
 * fade-in/fade-out loop kept alive by the two listeners. Keys move a simulated selection between
 * Play and a right-hand column of buttons, and clicks open Settings, level select or a web page.
 * Static flags persist across instances: bQuitButton decides whether onDestroy releases sound, and
 * bZeemoteChoice stops the controller dialog once it has been answered.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavex.core.SocialManager;
import com.evsavex.core.SoundManager;
import com.zeemote.zc.ui.android.ControllerAndroidUi;

public class TitleScreenActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Runnable {
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_FIRST_LAUNCH = 1;
    private static final int DIALOG_ZEEMOTE = 2;
    
    private Activity activity;
    private Runnable runnable;
    public Button buttonSettings;
    private Button buttonPlay;
    private Button buttonMoreGames;
    private Button buttonOpenFeint;
    private FrameLayout backgrnd;
    private ImageView title;
    private ImageView imageHalo;
    /**
     * Reassigned on each getMusicPref/getSfxPref call.
     */
    private SharedPreferences prefMusic = null;
	private SharedPreferences prefSfx = null;
    private Animation fadeIn = null;
	private Animation fadeOut = null;
	private RtypeApplication app = null;
	/**
	 * Created once per instance in onStart; the null check keeps a later onStart from starting a
	 * second animation loop.
	 */
	private Thread animThread = null;
	private boolean visible = false;
	/**
	 * Music resumes only when both focus and running are true, because onResume and
	 * onWindowFocusChanged can arrive in either order.
	 */
	private boolean focus = false;
	private boolean running = false;
    private LinearLayout layoutButton;
    private LinearLayout layoutPlay;
    private LinearLayout layoutHalo;
    private LinearLayout layoutBottom1;
    private LinearLayout layoutBottom2;
    private LinearLayout layoutBottom3;
    /**
     * Right-hand column for D-pad navigation: index 0 is Settings, index 1 is more games.
     */
    private Button[] buttonList = new Button[2];
    /**
     * -1 means no column button is selected, so the Play side is active; otherwise it indexes
     * buttonList.
     */
    private int currentButton = -1;
    private MogaManager mogaManager;
    
    /**
     * Set by the Back key and cleared when a title screen is created. onDestroy releases the sound
     * system only when it is set, so music keeps playing when the activity finishes to open
     * Settings or level select.
     */
    static boolean bQuitButton = false;
    /**
     * Static, so it lasts across title screens in the same process; either answer in the Zeemote
     * dialog clears it, and zeemoteInit then no longer asks.
     */
    static boolean bZeemoteChoice = true;
    
    private LocalFadeInAnimationListener myFadeInAnimationListener = new LocalFadeInAnimationListener();
    private LocalFadeOutAnimationListener myFadeOutAnimationListener = new LocalFadeOutAnimationListener();
    /**
     * Posted to imageHalo so the next animation starts from the UI queue after the current end
     * callback has returned.
     */
    private Runnable mLaunchFadeOutAnimation = new Runnable() {
		public void run() { launchOutAnimation(); }
    };
	private Runnable mLaunchFadeInAnimation = new Runnable() {
		public void run() { launchInAnimation(); }
	};
    			
    private ControllerAndroidUi controllerUi;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	activity = this;
    	runnable = this;
    	// Reset because the static flag may still be true from an earlier instance.
    	bQuitButton = false;
        // requestWindowFeature must come before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* desactiver la veille */
        WindowManager.LayoutParams lp = super.getWindow().getAttributes();
        // ORs keep-screen-on and fullscreen into the existing flags instead of replacing them.
        lp.flags |= (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.getWindow().setAttributes(lp);
        setContentView(R.layout.title_screen);
        
        /* positionnement volume sonore */
        float musicLevel = (float)getMusicPref()/10;
        // Music divides its stored level by 10 and effects by 50, so the default 5 gives 0.5 for
        // music and 0.1 for effects.
        float sfxLevel = (float)getSfxPref()/50;
        SoundManager.getInstance(this).SetMusicVolume(musicLevel);
        SoundManager.getInstance(this).SetSFXVolume(sfxLevel);

        /* buttons */
        buttonSettings = (Button) findViewById(R.id.button_settings_title);
        buttonSettings.setOnClickListener(this);
        buttonSettings.setOnTouchListener(this);
        // Non-focusable buttons leave D-pad keys to onKeyDown, which shows selection by calling
        // setPressed itself.
        buttonSettings.setFocusable(false);
        buttonMoreGames = (Button) findViewById(R.id.button_moregames_title);
        // Any value other than "true" (case ignored) hides the button, which also shortens the
        // D-pad column in onKeyDown to Settings alone.
        if (RtypeApplication.getProperty("moregames.enable").equalsIgnoreCase("true"))
        {
            buttonMoreGames.setOnClickListener(this);
            buttonMoreGames.setOnTouchListener(this);
            buttonMoreGames.setFocusable(false);
        }
        else
        {
        	buttonMoreGames.setVisibility(View.GONE);
        }
        buttonPlay = (Button) findViewById(R.id.button_play_title);
        buttonPlay.setOnClickListener(this);
        buttonPlay.setOnTouchListener(this);
        buttonPlay.setFocusable(false);
        buttonOpenFeint = (Button) findViewById(R.id.button_toggle_gamefeed);
        if (RtypeApplication.getProperty("thirdparty.enable").equalsIgnoreCase("true"))
        {
            buttonOpenFeint.setOnClickListener(this);
            buttonOpenFeint.setOnTouchListener(this);
            buttonOpenFeint.setFocusable(false);
        }
        else
        {
        	buttonOpenFeint.setVisibility(View.GONE);
        }
        imageHalo = (ImageView) findViewById(R.id.button_halo_title);

        /* background */
        backgrnd = (FrameLayout) findViewById(R.id.background);
        title = (ImageView) findViewById(R.id.title_head);
		app = (RtypeApplication) getApplication();
        Display d = this.getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        // Only the first title screen records the size; later instances keep the stored width and
        // height.
        if (app.getScreen_width() == 0)
        {
        	app.setScreen_width(width);
        	app.setScreen_height(height);
        	app.setPngPath(width);
        }
        // The padding below reads each view's current background width, so it depends on the
        // backgrounds left by these calls.
        app.setPersonalBackground(buttonMoreGames, "button_bottom");
        app.setPersonalBackground(buttonPlay, "button_play");
        app.setPersonalBackground(buttonSettings, "button_up");
        app.setPersonalBackground(imageHalo, "halo");
        app.setPersonalBackground(backgrnd, "menu_background");
        app.setPersonalBackground(title, "title");
        app.setFont(buttonPlay);
        app.setFont(buttonSettings);
        app.setFont(buttonMoreGames);

        /* placement boutons */
        int bottompadding = height/3;
        // Example: width 800, Play background 200, Settings background 100 gives 400 - 110 + 50 =
        // 340 of right padding for the Play layout.
        int playpadding = width/2 - (buttonPlay.getBackground().getIntrinsicWidth() * 55 / 100) + buttonSettings.getBackground().getIntrinsicWidth()/2; 
        // Same example: (400 - 50) + 90 = 440 of left padding for the right-hand column. With
        // height 480, bottompadding is 160.
        int buttonspadding = (width/2 - (buttonSettings.getBackground().getIntrinsicWidth()/2)) + (buttonPlay.getBackground().getIntrinsicWidth() * 45 / 100); 
        int halopadding = playpadding;
        // Shrinks the right padding by half the extra halo width so the halo is centred on Play.
        // With a 240 halo: 340 - 20 = 320.
        halopadding -= (imageHalo.getBackground().getIntrinsicWidth() - buttonPlay.getBackground().getIntrinsicWidth())/2;
        // Filled even when more games is hidden; onKeyDown limits navigation with lastButton.
        buttonList[0] = buttonSettings;
        buttonList[1] = buttonMoreGames;
        layoutButton = (LinearLayout)findViewById(R.id.linearLayoutRight_title);
        layoutButton.setPadding(buttonspadding, 0, 0, 0);
        layoutPlay = (LinearLayout)findViewById(R.id.linearLayoutPlay_title);
        layoutPlay.setPadding(0, 0, playpadding, 0);
        layoutHalo = (LinearLayout)findViewById(R.id.linearLayoutHalo_title);
        layoutHalo.setPadding(0, 0, halopadding, 0);
        layoutBottom1 = (LinearLayout)findViewById(R.id.linearLayoutBottom_title);
        layoutBottom1.setPadding(0, bottompadding, 0, 0);
        layoutBottom2 = (LinearLayout)findViewById(R.id.linearLayoutBottom2_title);
        layoutBottom2.setPadding(0, bottompadding, 0, 0);
        layoutBottom3 = (LinearLayout)findViewById(R.id.linearLayoutBottom3_title);
        layoutBottom3.setPadding(0, bottompadding, 0, 0);
        
        // Load the animations and link the listener to them
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		// Each listener's end callback starts the other animation, which produces the loop.
		fadeIn.setAnimationListener(myFadeInAnimationListener);
		fadeOut.setAnimationListener(myFadeOutAnimationListener);

        /* OpenFeint settings */
        SocialManager.getInstance(this).isbOpenFeintApproved();
        
        /* Zeemote init */
        zeemoteInit();
        
        /* Moga init */
        mogaManager = MogaManager.getInstance(this);
    }

    /*****************/
	/* Zeemote      **/
	/*****************/
    private final void zeemoteInit()
    {
    	// Uses the application context, cast to the same application type as the field.
    	RtypeApplication app = (RtypeApplication)getApplicationContext();
    	
    	// detecting controllers
    	app.detectZeemote();
    	
    	// Asks only when a controller is detected and no earlier answer was given in this process.
    	if(app.isZeemoteDetected())
    	{
   			if(bZeemoteChoice)
   			{
   				showDialog(DIALOG_ZEEMOTE);
   			}
    	}
    }

    /*****************/
	/* Animation    **/
	/*****************/
    private void launchOutAnimation() {
  		imageHalo.startAnimation(fadeOut);
  	}
    
  	private void launchInAnimation() {
  		imageHalo.startAnimation(fadeIn);
  	}
  	
    /**
     * Entered through run(); the listeners keep the loop going after this first fade-in.
     */
    private void runAnimations(){
		launchInAnimation();
    }

    //
	// @see android.app.Activity#onPause()
	//
	@Override
	public void onPause() {
		SoundManager.getInstance(this).PauseMusic();
		// Cleared so that a focus gain while paused does not resume music.
		running = false;
		mogaManager.onPause();
		super.onPause();
	}
	
	//
	// @see android.app.Activity#onResume()
	//
	@Override
	public void onResume() {
		super.onResume();
		mogaManager.onResume(this, true);
		// If focus is not there yet, onWindowFocusChanged resumes music when it arrives.
		if (focus)
			SoundManager.getInstance(this).ResumeMusic();
		running = true;
	}
	
	//
    // @see android.app.Activity#onStart()
    //
	@Override    
	public void onStart() {
		super.onStart();

		// Called on every start, including a return from an activity opened for more games.
		SoundManager.getInstance(this).playMenuMusic();
		
		/* Dialog demandant à l'utilisateur d'activer OpenFeint */
		if (SocialManager.getInstance(this).isFirstLaunch())
		{
			// Marked done before the dialog is shown, so it is offered once.
			SocialManager.getInstance(this).setFirstLaunchDone();
			showDialog(DIALOG_FIRST_LAUNCH);
		}
		
		// The thread only posts this Runnable to the UI thread, and run() starts the fade-in
		// there.
		if (animThread == null)
		{
        	animThread = new Thread() {
	    	    public void run() {
	    	    	activity.runOnUiThread(runnable);
	    	    }
        	};
        	animThread.start();
		}
	}
	
    //
    // @see android.app.Activity#onDestroy()
    //
	@Override	
	public void onDestroy() {
       /****************************/
    	/* Close open SoundPools    */
    	/****************************/
	    if(bQuitButton)
	    {
	    	SoundManager soundManager = SoundManager.getInstance(this);
	    	soundManager.StopMusic();
	    	soundManager.destroy();
	    }
		// The Moga manager is paused here as well as in onPause.
		mogaManager.onPause();
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focus = hasFocus;
		if (hasFocus && running) {
			SoundManager.getInstance(this).ResumeMusic();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false so the system still changes the volume. All other keys are
		// reported as handled.
		boolean eventsent = true;
		// Without more games the right column holds Settings alone.
		int lastButton = (buttonMoreGames.getVisibility() == View.VISIBLE) ? 1 : 0;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				eventsent = false;
				break;
			case KeyEvent.KEYCODE_BACK:
			{
				// Setting the flag before finish makes onDestroy stop and destroy the sound
				// system.
				bQuitButton = true;
				finish();
				break;	
			}
			// RIGHT enters the column at index 0 only from the Play side; inside the column it
			// changes nothing.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				buttonPlay.setPressed(false);
				if (currentButton != -1) break;
				currentButton = 0;
				buttonList[currentButton].setPressed(true);
				break;
			}
			// LEFT always leaves the column and selects Play.
			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				if (currentButton != -1)
				{
					buttonList[currentButton].setPressed(false);
					currentButton = -1;
				}
				buttonPlay.setPressed(true);
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP:
			{
				buttonPlay.setPressed(false);
				// From Play, UP enters the column at its last button. Inside the column it moves up
				// and wraps from 0 to the last.
				if (currentButton == -1) currentButton = lastButton;
				else
				{
					buttonList[currentButton].setPressed(false);
					currentButton --;
					// With more games visible, lastButton is 1: UP from 0 gives -1, which wraps to
					// 1.
					currentButton = (currentButton < 0) ? lastButton : currentButton;
				}
				buttonList[currentButton].setPressed(true);
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				buttonPlay.setPressed(false);
				// DOWN enters the column at index 0 and wraps from the last back to 0.
				if (currentButton == -1) currentButton = 0;
				else
				{
					buttonList[currentButton].setPressed(false);
					currentButton ++;
					// With more games hidden, lastButton is 0: DOWN from 0 gives 1 > 0, so
					// Settings stays selected.
					currentButton = (currentButton > lastButton) ? 0 : currentButton;
				}
				buttonList[currentButton].setPressed(true);
				break;
			}
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				// A selected column button is clicked. Otherwise Play is clicked only if already
				// pressed, so the first CENTER only highlights Play.
				if (currentButton != -1)
					onClick(buttonList[currentButton]);
				else if (buttonPlay.isPressed())
					onClick(buttonPlay);
				else
					buttonPlay.setPressed(true);
				break;
			}
		}
		return eventsent;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown: volume key-ups pass to the system and all others are consumed.
		boolean eventsent = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				eventsent = false;
				break;
		}
		return eventsent;
	}

	//
	// @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	//
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the button's own press and click
		// handling still run.
		return false;
	}

	//
	// @see android.view.View.OnClickListener#onClick(android.view.View)
	//
	public void onClick (View v) {

        //pour que lors du clic sur le bouton nous soyons redirigés sur la bonne page
        if (v == buttonSettings) {
        	SoundManager.getInstance(this).playClicMusic();
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            // Finishing with bQuitButton false means the music keeps playing into the next screen.
            finish();
        }

        //pour que lors du clic sur le bouton nous soyons redirigés sur la bonne page
        if (v == buttonPlay) {
        	SoundManager.getInstance(this).playClicMusic();
            Intent intent = new Intent(this, LevelSelectActivity.class);
            startActivity(intent);
            finish();
        }

        //pour que lors du clic sur le bouton nous soyons redirigés sur la bonne page
        if (v == buttonMoreGames) {
            // The property is checked again at click time.
            if (RtypeApplication.getProperty("moregames.enable").equalsIgnoreCase("true"))
            {
            	SoundManager.getInstance(this).playClicMusic();
                String url = RtypeApplication.getProperty("moregames.url");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Request code 0; unlike Settings and Play, the title screen is not finished, so
                // it returns here.
                startActivityForResult(i, 0);
            }
        }

        if (v == buttonOpenFeint) {
            if (RtypeApplication.getProperty("thirdparty.enable").equalsIgnoreCase("true"))
            {
            }
        }
	}

	//
	// @see android.content.SharedPreferences musique
	//
	public int getMusicPref()
	{   
	    // Each setting has its own private preferences file; 5 is returned when nothing has been
	    // saved.
	    prefMusic = getSharedPreferences("LEVEL_MUSIC", MODE_PRIVATE);
	    return prefMusic.getInt("level_music", 5);
	}

	//
	// @see android.content.SharedPreferences sfx
	//
	public int getSfxPref()
	{   
	    // Same pattern as getMusicPref, with its own file and key; default 5.
	    prefSfx = getSharedPreferences("LEVEL_SFX", MODE_PRIVATE);
	    return prefSfx.getInt("level_sfx", 5);
	}
	
    //
	// @see DIALOG_FIRST_LAUNCH
	//
	private void approveOpenFeint() {
	}
	
	private void declineOpenFeint() {
			// Calls initOpenFeint with true, then records the refusal through SocialManager.
			app.initOpenFeint(true);
			SocialManager.getInstance(this).declineOpenFeint();
	}
	
    //
    // Swallows the search key while a dialog is shown
    //
    private DialogInterface.OnKeyListener dlgOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Any other key returns false and keeps the dialog's default handling.
            if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                return true;
            return false;
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {    	
        Dialog dialog = null;
        
    	// Both dialogs are built only when thirdparty.enable is "true"; otherwise null is
    	// returned, for the Zeemote id too.
    	if (RtypeApplication.getProperty("thirdparty.enable").equalsIgnoreCase("true"))
        {
	        switch(id) {
	        case DIALOG_FIRST_LAUNCH:
	        	{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// With setCancelable(false) and this listener, only the yes and no buttons
					// close the dialog.
					builder.setOnKeyListener(dlgOnKeyListener);
					builder.setMessage(R.string.rt_open_feint_activation_question)
						.setCancelable(false)
						.setPositiveButton(R.string.rt_alert_yes, new DialogInterface.OnClickListener() {
				    	    public void onClick(DialogInterface dialog, int id) {
				    	    	approveOpenFeint();
				    	        dialog.cancel();
				    	    }
				    	})
				    	.setNegativeButton(R.string.rt_alert_no, new DialogInterface.OnClickListener() {
				    	    public void onClick(DialogInterface dialog, int id) {
				    	    	declineOpenFeint();
				    	        dialog.cancel();
				    	    }
				    	});
					dialog = builder.create();
	        	}
	            break;
	        case DIALOG_ZEEMOTE:
	        	{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setOnKeyListener(dlgOnKeyListener);
					builder.setMessage(R.string.rt_zeemote_activation_question)
						.setCancelable(false)
						.setPositiveButton(R.string.rt_alert_yes, new DialogInterface.OnClickListener() {
				    	    public void onClick(DialogInterface dialog, int id) {
				    	    	// Yes fetches the controller UI from the application, opens its
				    	    	// controller menu, and stops further prompts.
				    	    	controllerUi = app.getControllerUi();
				    	    	controllerUi.showControllerMenu();
				    	    	bZeemoteChoice = false;
				    	        dialog.cancel();
				    	    }
				    	})
				    	.setNegativeButton(R.string.rt_alert_no, new DialogInterface.OnClickListener() {
				    	    public void onClick(DialogInterface dialog, int id) {
				    	    	// No also stops further prompts and disconnects a controller that
				    	    	// is already connected.
				    	    	bZeemoteChoice = false;
				    	    	if(app.isZeemoteConnected())
				    	    	{
				    	    		app.zeemoteDisconnect();
				    	    	}
				    	        dialog.cancel();
				    	    }
				    	});
					dialog = builder.create();
	        	}
	        	break;
	        }
        }
        return dialog;
    }
    
    
	/**
	 * On end, queues the fade-out; the fade-out listener then queues the next fade-in.
	 */
	private class LocalFadeInAnimationListener implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {

			Thread.yield();
			imageHalo.post(mLaunchFadeOutAnimation);
			Thread.yield();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}   
    }
	
	private class LocalFadeOutAnimationListener implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			Thread.yield();
			imageHalo.post(mLaunchFadeInAnimation);
			Thread.yield();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}   
    }
	
    @Override
	public void run() {
    	runAnimations();
	}
    
   
}
