package com.evsavex.game.base.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evsavex.core.EmuListener;
import com.evsavex.core.Emulator;
import com.evsavex.core.EmulatorView;
import com.evsavex.core.SoundManager;
import com.google.android.gms.games.GamesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Main activity of the DE version: runs the engine (as GameActivity does) with key and motion
 * controls. A standalone game also has its store, with the achievements and leaderboards the game
 * registers. When the game ends, the score goes to gamePostLeaderboard.
 */
public abstract class DEMainActivity extends Activity implements EmuListener {

    /** The stores a game can be sold on. */
    public enum StoreID { GOOGLE_PLAY }

    /** Standalone extension: the game is its own app, with its own store. */
    public static final class ExtStandalone {
        private boolean enabled;

        public void enable() {
            enabled = true;
        }
    }

    /** The store of the game: achievement and leaderboard ids by name, and its Play Games client. */
    public static final class Store {
        final Map<String, String> achievements = new HashMap<String, String>();
        final Map<String, String> leaderboards = new HashMap<String, String>();
        final GamesClient gamesClient = new GamesClient(null);

        public StoreID getStoreID() {
            return StoreID.GOOGLE_PLAY;
        }

        public void addAchievement(String name, String id) {
            achievements.put(name, id);
        }

        public void addLeaderboard(String name, String id) {
            leaderboards.put(name, id);
        }
    }

    /** Two mode slots per difficulty: 0 for a normal game, 2 for a hard one. */
    private static final int MODES_PER_DIFFICULTY = 2;
    /** How far a stick or ball must be pushed to hold a direction. */
    private static final float DEAD_ZONE = 0.5f;
    private static final int DIRECTIONS = 0xF00;

    /** The last main activity created. */
    public static DEMainActivity instance;
    public static final ExtStandalone mExtStandalone = new ExtStandalone();
    /** The store of a standalone game, else null. */
    protected Store mStoreInUse;

    private Emulator emulator;
    private Thread emuThread;
    private int keyState;

    protected abstract void buildAchievementsList();

    protected abstract void buildLeaderboardsList();

    /**
     * The game ended: levelMode is the stage index it started at, extraModeData its mode slot
     * (MODES_PER_DIFFICULTY per difficulty), extraScoreData the level reached.
     */
    protected abstract void gamePostLeaderboard(int levelMode, int extraModeData, int score, int extraScoreData);

    /** The game's id on the maker's own services, or null. */
    protected abstract String getGameUUID();

    /** Whether joystick and trackball motion moves the ship like the d-pad keys. */
    protected abstract boolean getProcessMotionAsKey();

    /** Whether the game goes on into the next loop after the 8th stage instead of ending. */
    protected abstract boolean getInfinitGame();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mExtStandalone.enabled) {
            mStoreInUse = new Store();
            buildAchievementsList();
            buildLeaderboardsList();
        }

        emulator = Emulator.getInstance(this);
        emulator.initialize();
        emulator.setContext(this);
        emulator.setEmuListener(this);
        Emulator.soundManager = SoundManager.getInstance(this);
        EmulatorView view = new EmulatorView(this, null);
        view.setEmulator(emulator);
        // The machine's canvas keeps 4:3
        view.setScalingMode(4f / 3f);
        setContentView(view);

        emuThread = new Thread("Emulator") {
            @Override
            public void run() {
                emulator.reset();
                Emulator.loadSaveState(DEMainActivity.this);
                emulator.run();
            }
        };
        emuThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mStoreInUse != null)
            mStoreInUse.gamesClient.connect();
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
        if (mStoreInUse != null)
            mStoreInUse.gamesClient.disconnect();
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

    /** Once a frame: the game ends when no life is left, or after the 8th stage unless it is infinite. */
    public void onEmuUpdate() {
        if (isFinishing())
            return;
        int level = emulator.getGameValue(3, 0);
        if (emulator.getGameValue(1, 0) == 0 || (level > 8 && !getInfinitGame())) {
            emulator.pause();
            int score = emulator.getGameValue(2, 0);
            emulator.setLastScore(score);
            gamePostLeaderboard(Emulator.getLevel(), Emulator.getDifficulty() * MODES_PER_DIFFICULTY, score, level);
            finish();
        }
    }

    /** Sends the score to the store's leaderboard of that name; nothing without a store or such a board. */
    protected void postScore(String leaderboardName, int score) {
        String id = mStoreInUse == null ? null : mStoreInUse.leaderboards.get(leaderboardName);
        if (id != null)
            mStoreInUse.gamesClient.submitScore(id, score);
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
        case KeyEvent.KEYCODE_BUTTON_B:
            return 0x80;
        default:
            return 0;
        }
    }

    private void setKeys(int keys) {
        keyState = keys;
        emulator.setKeyStates(keys);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int bit = keyBit(keyCode);
        if (bit == 0)
            return super.onKeyDown(keyCode, event);
        setKeys(keyState | bit);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int bit = keyBit(keyCode);
        if (bit == 0)
            return super.onKeyUp(keyCode, event);
        setKeys(keyState & ~bit);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                && motionToKeys(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y)))
            return true;
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return motionToKeys(event.getX(), event.getY()) || super.onTrackballEvent(event);
    }

    /** When the game wants it, motion past DEAD_ZONE holds the direction keys; otherwise it is left unhandled. */
    private boolean motionToKeys(float x, float y) {
        if (!getProcessMotionAsKey())
            return false;
        int directions = 0;
        if (x > DEAD_ZONE)
            directions |= 0x100;
        else if (x < -DEAD_ZONE)
            directions |= 0x200;
        if (y > DEAD_ZONE)
            directions |= 0x400;
        else if (y < -DEAD_ZONE)
            directions |= 0x800;
        setKeys((keyState & ~DIRECTIONS) | directions);
        return true;
    }
}
