/*
 * Lets the player set music and sound-effect levels, each an integer from 0 to 10 drawn as ten bar
 * images where bars below the level are lit. Levels are loaded from two preference files in
 * onCreate, changed by the plus and minus buttons or by D-pad left and right on the selected row,
 * and applied to SoundManager at once. They are written back only by saveSettings, when leaving
 * through the Back button or the Back key. D-pad up and down cycle a pressed highlight through
 * viewList, whose entries are the music row, the effects row and Back. Music is paused in onPause
 * and resumed once the activity is running and focused.
 */
package com.evsavex.rtype;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavex.core.SoundManager;

public class SoundActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private Button buttonBack, buttonMusicDown, buttonMusicUp, buttonSfxDown, buttonSfxUp; 
	private ImageView shipMusic, shipSFX;
	private FrameLayout backgrnd;
	private RtypeApplication app = null;
    private boolean focus = false;
    private boolean running = false;
    private SharedPreferences prefMusic = null;
    private SharedPreferences prefSfx = null;
    /**
     * Bounds for both levels; with ten ids in each bar array, the level before an increment and
     * the level after a decrement are always bar indices 0 to 9.
     */
    private final int  minMusic= 0;
    private final int  minSfx= 0;
    private final int  maxMusic= 10;
    private final int  maxSfx= 10;
    private MogaManager mogaManager ;
    
    /**
     * D-pad targets: 0 is the music row, 1 the effects row, 2 the Back button; currentView stays
     * -1 until the first D-pad press.
     */
    private View[] viewList = new View[3];
    private int currentView = -1;
    
	private int music;
	private int sfx; 
    /**
     * Bar ids in display order; bar i is lit when i is below the level, so level 3 lights indices
     * 0, 1 and 2.
     */
    private int[] barVolume = new int[]{R.id.bar1_music_sound,R.id.bar2_music_sound,R.id.bar3_music_sound,R.id.bar4_music_sound,R.id.bar5_music_sound,
    		R.id.bar6_music_sound,R.id.bar7_music_sound,R.id.bar8_music_sound,R.id.bar9_music_sound,R.id.bar10_music_sound};
    private int[] barSFX = new int[]{R.id.bar1_SFX_sound,R.id.bar2_SFX_sound,R.id.bar3_SFX_sound,R.id.bar4_SFX_sound,R.id.bar5_SFX_sound,
    		R.id.bar6_SFX_sound,R.id.bar7_SFX_sound,R.id.bar8_SFX_sound,R.id.bar9_SFX_sound,R.id.bar10_SFX_sound};
	 /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       WindowManager.LayoutParams winParams = super.getWindow().getAttributes();
       winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
       winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
       super.getWindow().setAttributes(winParams);
       setContentView(R.layout.sound_screen);
        
       app = (RtypeApplication)getApplication();
		
       // Back button
       buttonBack = (Button)findViewById(R.id.button_back_sound);
       buttonBack.setOnClickListener(this);
       buttonBack.setOnTouchListener(this);
       buttonBack.setFocusable(false);
       app.setFont(buttonBack);
       
       // Music down
       buttonMusicDown = (Button)findViewById(R.id.button_down_music_sound);
       buttonMusicDown.setOnClickListener(this);
       buttonMusicDown.setOnTouchListener(this);
       buttonMusicDown.setFocusable(false);
       
       // Music up
       buttonMusicUp = (Button)findViewById(R.id.button_up_music_sound);
       buttonMusicUp.setOnClickListener(this);
       buttonMusicUp.setOnTouchListener(this);
       buttonMusicUp.setFocusable(false);
       
       // SFX down
       buttonSfxDown = (Button)findViewById(R.id.button_down_SFX_sound);
       buttonSfxDown.setOnClickListener(this);
       buttonSfxDown.setOnTouchListener(this);
       buttonSfxDown.setFocusable(false);
       
       // SFX up
       buttonSfxUp = (Button)findViewById(R.id.button_up_SFX_sound);
       buttonSfxUp.setOnClickListener(this);
       buttonSfxUp.setOnTouchListener(this);
       buttonSfxUp.setFocusable(false);
       
       shipMusic = (ImageView)findViewById(R.id.shipMusic);
       shipMusic.setOnTouchListener(this);
       shipMusic.setFocusable(false);
       
       shipSFX = (ImageView)findViewById(R.id.shipSFX);
       shipSFX.setOnTouchListener(this);
       shipSFX.setFocusable(false);
       
       backgrnd = (FrameLayout)findViewById(R.id.background);
	   
	   app.setPersonalBackground(backgrnd, "menu_background");
	   app.setPersonalBackground(buttonBack, "button_bottom");
	   app.setPersonalBackground(buttonMusicDown, "music");
	   app.setPersonalBackground(buttonMusicUp, "plus");
	   app.setPersonalBackground(buttonSfxDown, "fx");
	   app.setPersonalBackground(buttonSfxUp, "plus");

       
       // Read before the bars are drawn, so each bar starts in the state matching the stored
       // level, 5 when nothing is stored.
       music = getMusicPref();
       sfx = getSfxPref();
        
        for(int i=0; i<10; i++){
        	ImageView musicImage = (ImageView)findViewById(barVolume[i]);
        	if(i < music){
    	 	   app.setPersonalBackground(musicImage, "bar_on");
        	}else{
        	   app.setPersonalBackground(musicImage, "bar_off");
        	}
        }
        

        for(int i=0; i<10; i++){
        	ImageView sfxImage = (ImageView)findViewById(barSFX[i]);
        	if(i < sfx){
    	 	   app.setPersonalBackground(sfxImage, "bar_on");
        	}else{
        	   app.setPersonalBackground(sfxImage, "bar_off");
        	}
        }
        
        viewList[0] = shipMusic;
        viewList[1] = shipSFX;
        viewList[2] = buttonBack;
        
        mogaManager = MogaManager.getInstance(this);
   }
	
	
	public void onStart()
	{
		// No menu music is started here; whatever is playing is only paused and resumed by the
		// handlers below.
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mogaManager.onResume(this, true);
		// Resumes here if focus came first; otherwise onWindowFocusChanged resumes once focus
		// arrives while running is true.
		if (focus)
			SoundManager.getInstance(this).ResumeMusic();

		running = true;
	}

	@Override
	public void onPause() {
		// Levels are not saved on pause; only the Back button and Back key call saveSettings.
		SoundManager.getInstance(this).PauseMusic();
		running = false;
		mogaManager.onPause();
		super.onPause();
	}

	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		this.focus = focus;
		if (focus && running) {
			SoundManager.getInstance(this).ResumeMusic();
		}
	}
	
    @Override
    public void onDestroy() {	
    	currentView = -1;
    	mogaManager.onDestroy();
        super.onDestroy();
    }
    
    /**
     * Returning false lets touches reach the buttons' normal click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

	@Override
	public void onClick(View v) {
    	if (v == buttonBack) {
    		// Saving before finishing keeps the stored levels equal to the ones last applied.
    		saveSettings();
    		SoundManager.getInstance(this).playClicMusic();
    		finish();
    	} else if (v == buttonMusicDown) {
    		// The click sound plays even when the level is already at its limit and nothing
    		// changes.
    		SoundManager.getInstance(this).playClicMusic();
    		if(music > minMusic){
    			// Decrement first, then darken the bar at the new level: from 5, music becomes 4
    			// and bar index 4, the fifth bar, goes dark.
    			music--;
    			ImageView musicImage = (ImageView)findViewById(barVolume[music]);
    			app.setPersonalBackground(musicImage, "bar_off");
            	// Music volume is level divided by 10, so 4 gives 0.4 and 10 gives 1.0.
            	SoundManager.getInstance(this).SetMusicVolume(music/10f);
    		}
        } else if (v == buttonMusicUp) {
        	SoundManager.getInstance(this).playClicMusic();
        	if(music < maxMusic){
           	 	// Light the bar at the current level before incrementing: from 5, bar index 5
           	 	// lights and music becomes 6.
           	 	ImageView musicImage = (ImageView)findViewById(barVolume[music]);
    	 	    app.setPersonalBackground(musicImage, "bar_on");
    			music++;
            	SoundManager.getInstance(this).SetMusicVolume(music/10f);
        	}
        } else if (v == buttonSfxDown) {
        	SoundManager.getInstance(this).playClicMusic();
        	if(sfx > minSfx){
        	   sfx--;
        	   ImageView sfxImage = (ImageView)findViewById(barSFX[sfx]);
        	   app.setPersonalBackground(sfxImage, "bar_off");
        	   // Effects volume is level divided by 50, so the scale tops out at 0.2 for level 10
        	   // and gives 0.1 at the default 5.
        	   SoundManager.getInstance(this).SetSFXVolume(sfx/50f);
        	}
        } else if (v == buttonSfxUp) {
        	SoundManager.getInstance(this).playClicMusic();
        	if(sfx < maxSfx){
        	   ImageView sfxImage = (ImageView)findViewById(barSFX[sfx]);
        	   app.setPersonalBackground(sfxImage, "bar_on");
        	   sfx++;
        	   SoundManager.getInstance(this).SetSFXVolume(sfx/50f);
        	}
        }
	}
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The Back key saves just as the Back button does, but plays no click sound.
			saveSettings();
    		finish();
    		ret = true;
			break;
		}

		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			ret = false;
			break;
		}
        // Up from no selection starts at Back (2); from the music row (0) it decrements to -1 and
        // wraps to Back.
        case KeyEvent.KEYCODE_DPAD_UP: {
        	switch (currentView)
        	{
        	case -1:
        		currentView=2;
        		viewList[currentView].setPressed(true);
        		break;
        	case 0:
        	case 1:
        	case 2:
        		viewList[currentView].setPressed(false);
        		currentView--;
        		currentView = (currentView < 0)? 2 : currentView;
        		viewList[currentView].setPressed(true);
        		break;
        	default:
        		break;
        	}
            ret = true;
            break;
        }
        // Down from no selection starts at the music row; from Back (2) it increments to 3 and
        // wraps to 0.
        case KeyEvent.KEYCODE_DPAD_DOWN: {
        	
        	switch (currentView)
        	{
        	case -1:
        		currentView=0;
        		viewList[currentView].setPressed(true);
        		break;
        	case 0:
        	case 1:
        	case 2:
        		viewList[currentView].setPressed(false);
        		currentView++;
        		currentView = (currentView > 2) ? 0 : currentView;
        		viewList[currentView].setPressed(true);
        		break;
        	default:
        		break;
        	}
            ret = true;
            break;
        }
        // Left and right act as minus and plus on the selected row; with Back or nothing selected
        // they do nothing.
        case KeyEvent.KEYCODE_DPAD_LEFT: {
        	switch (currentView)
        	{
        	case 0:
        		onClick(buttonMusicDown);
        		break;
        	case 1:
        		onClick(buttonSfxDown);
        		break;
        	}
            ret = true;
            break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
        	switch (currentView)
        	{
        	case 0:
        		onClick(buttonMusicUp);
            	break;
        	case 1:
        		onClick(buttonSfxUp);
        		break;
        	}
            ret = true;
            break;
        }
        // Center with no selection picks the music row; on Back it activates Back; on either level
        // row it has no effect.
        case KeyEvent.KEYCODE_DPAD_CENTER: {
			switch (currentView)
        	{
			case -1:
        		currentView=0;
        		viewList[currentView].setPressed(true);
        		break;
        	case 2:
        		onClick(buttonBack);
        		break;
        	}
			ret = true;
			break;
		}
		default: {
			ret = true;
			break;
		}
		}
	
		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		boolean ret = false;
		
		// Volume keys pass through to the system; all other key releases are consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			ret = false;
			break;
		}

		default: {
			ret = true;
			break;
		}
		}

		return ret;
	}
	
	public int getMusicPref() {
		// Each level lives in its own preference file under its own key.
		prefMusic = getSharedPreferences("LEVEL_MUSIC", MODE_PRIVATE);
		// Falls back to 5 when nothing has been saved yet.
		return prefMusic.getInt("level_music",5);
	}
	
	public int getSfxPref() {
		// Read from its own file and key, apart from music, with the same default of 5.
		prefSfx = getSharedPreferences("LEVEL_SFX", MODE_PRIVATE);
		return prefSfx.getInt("level_sfx", 5);
	}
	
	/**
	 * Both preference objects are fetched again, so saving works whether or not the getters ran;
	 * commit writes each file synchronously before returning.
	 */
	public void saveSettings(){
		prefMusic = getSharedPreferences("LEVEL_MUSIC", MODE_PRIVATE);
		prefSfx = getSharedPreferences("LEVEL_SFX", MODE_PRIVATE);
		SharedPreferences.Editor editPrefsSettingsLevel = prefMusic.edit();
		editPrefsSettingsLevel.putInt("level_music",music);
		editPrefsSettingsLevel.commit();
		SharedPreferences.Editor editPrefsSettingsDiff = prefSfx.edit();
		editPrefsSettingsDiff.putInt("level_sfx", sfx);
		editPrefsSettingsDiff.commit();
	}
}
