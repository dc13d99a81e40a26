package com.evsavex.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evsavex.core.EmuListener;
import com.evsavex.core.Emulator;
import com.evsavex.core.EmulatorView;
import com.google.android.gms.games.GamesClient;

import java.util.Hashtable;

/**
 * Game screen of the launcher version: runs the engine (as GameActivity does) with key controls,
 * signs in to Google Play Games when the game uses it, and when the game ends hands the score to
 * gamePostLeaderboard. A game's subclass sets the flags in its static block and fills the tables.
 */
public abstract class EvsaVexActivity extends Activity implements EmuListener {

	public static String FLURRY_KEY;
	public static String GAME_ANDROID_UUID;
	/** Kept as given: no licence check is made. */
	public static String LICENSING_KEY;
	public static boolean USE_AMAZON_GAMECIRCLE;
	public static boolean USE_GOOGLE_PLAY_GAME_SERVICES;

	/** The running game screen. */
	protected static EvsaVexActivity instance;

	/** Game-side achievement key -> service id, and difficulty (1 normal, 2 hard) -> leaderboard id. */
	public Hashtable<String, String> achievements_id_ht;
	public Hashtable<Integer, String> leaderboards_id_ht;

	/** Google Play services are installed. */
	public boolean googleServicesDetected;
	public boolean b_connectedToPlayGameServices;
	public boolean b_connectedToGameCircle;

	private GamesClient gamesClient;
	private Emulator emulator;
	private Thread emuThread;
	private int keyState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LaunchActivity.loadStrings(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			getPackageManager().getPackageInfo("com.google.android.gms", 0);
			googleServicesDetected = true;
		} catch (PackageManager.NameNotFoundException e) {
			googleServicesDetected = false;
		}
		if (USE_GOOGLE_PLAY_GAME_SERVICES && googleServicesDetected) {
			gamesClient = new GamesClient(new GamesClient.ConnectionCallbacks() {
				public void onConnected(Bundle connectionHint) {
					b_connectedToPlayGameServices = true;
				}

				public void onDisconnected() {
					b_connectedToPlayGameServices = false;
				}
			});
		}

		emulator = Emulator.getInstance(this);
		emulator.initialize();
		emulator.setEmuListener(this);
		final EmulatorView view = new EmulatorView(this, null);
		view.setEmulator(emulator);
		view.setScalingMode(4f / 3f);
		setContentView(view);

		emuThread = new Thread("Emulator") {
			@Override
			public void run() {
				emulator.reset();
				Emulator.loadSaveState(EvsaVexActivity.this);
				emulator.run();
			}
		};
		emuThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (gamesClient != null)
			gamesClient.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		emulator.resume();
	}

	@Override
	protected void onPause() {
		emulator.pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (gamesClient != null)
			gamesClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		emulator.cleanUp();
		try {
			emuThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onDestroy();
	}

	/** The Play Games client, or null when the game does not use it or Play services are missing. */
	public GamesClient getGamesClient() {
		return gamesClient;
	}

	/** Once a frame: the game ends when no life is left or after the last stage (level 9). */
	public void onEmuUpdate() {
		if (isFinishing())
			return;
		if (emulator.getGameValue(1, 0) == 0 || emulator.getGameValue(3, 0) == 9) {
			emulator.pause();
			gamePostLeaderboard(emulator.getGameValue(2, 0), Emulator.getDifficulty() + 1, 0, 0);
			finish();
		}
	}

	private static int keyBit(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 0x100;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 0x200;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 0x400;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 0x800;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
			return 0x40;
		case KeyEvent.KEYCODE_BUTTON_X:
			return 0x80;
		default:
			return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int bit = keyBit(keyCode);
		if (bit == 0)
			return super.onKeyDown(keyCode, event);
		keyState |= bit;
		emulator.setKeyStates(keyState);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final int bit = keyBit(keyCode);
		if (bit == 0)
			return super.onKeyUp(keyCode, event);
		keyState &= ~bit;
		emulator.setKeyStates(keyState);
		return true;
	}

	/**
	 * The game ended with this score; difficulty is 1 normal or 2 hard. A game with leaderboards
	 * sends the score from its override; the base has none.
	 */
	protected void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag) {
	}

	/** GameCircle hooks of a game that uses it (USE_AMAZON_GAMECIRCLE). */
	protected abstract void gameInitializeAmazonClient();

	protected abstract void gameReleaseAmazonClient();

	protected abstract void gameShowAmazonAchievements();

	protected abstract void gameShowAmazonLeaderboards();

	protected abstract void gamePostAmazonAchievements(String gcs_achievement_id);
}
