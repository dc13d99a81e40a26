/*
 * Robolectric tests for RTypeMainActivity's online bookkeeping. play takes an activity through its
 * whole lifecycle while feeding it game events, then returns it. The tests check the store's
 * achievement and leaderboard maps, and the score the games client kept for each board. They also
 * check the unlocked-level count and insane-mode flag that RTypeMainActivity reads back from what
 * GameActivity saved.
 */
package com.evsavex.game.base.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evsavex.core.ArcadeCore;
import com.evsavex.core.Emulator;
import com.evsavex.rtype.GameActivity;
import com.evsavex.rtype.R;
import com.evsavex.rtype.RTypeMainActivity;
import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RTypeMainActivityTest {
    /**
     * Board ids the store is expected to give the normal and hard leaderboard names.
     */
    private static final String NORMAL = "YOUR_LEADERBOARD_ID_NORMAL", HARD = "YOUR_LEADERBOARD_ID_HARD";

    /** Starts the activity, sends the game events (index, value, ...) and runs frames until it ends or waited long enough. */
    private static <T extends Activity> T play(Class<T> c, int... events) throws InterruptedException {
        // setup() runs create, start, post-create, resume and visible, so the game is running
        // before any event is sent.
        ActivityController<T> ctl = Robolectric.buildActivity(c).setup();
        // Events are read as (index, value) pairs, so their count must be even.
        for (int i = 0; i < events.length; i += 2)
            ArcadeCore.gameEvent(events[i], events[i + 1]);
        // At most 100 rounds of 10 ms, about one second; each round idles the main looper so
        // posted tasks run.
        for (int i = 0; i < 100 && !ctl.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The lifecycle is then run to destroy, so the sign-out on stop happens before the caller
        // asserts.
        ctl.get().finish();
        ctl.pause().stop().destroy();
        return ctl.get();
    }

    @Test
    public void registersListsAndPostsEndedGamesToTheirDifficultysBoard() throws Exception {
        Emulator.setDifficulty(0);
        DEMainActivity lost = play(RTypeMainActivity.class, 2, 1200, 1, 0);
        DEMainActivity.Store store = lost.mStoreInUse;
        // Eleven achievements are listed, the last one under the ach_011 name.
        assertEquals(11, store.achievements.size());
        assertEquals("YOUR_ACHIEVEMENT_ID_011", store.achievements.get(lost.getString(R.string.ach_011)));
        assertEquals(NORMAL, store.leaderboards.get(lost.getString(R.string.lead_normal)));
        assertEquals(HARD, store.leaderboards.get(lost.getString(R.string.lead_hard)));
        // Signed out on stop: what was kept came while playing
        assertEquals(Long.valueOf(1200), store.gamesClient.getScore(NORMAL));
        assertNull(store.gamesClient.getScore(HARD));

        Emulator.setDifficulty(1);
        // With difficulty 1 the ended game's score lands only on the hard board.
        GamesClient hard = play(RTypeMainActivity.class, 2, 3400, 3, 9).mStoreInUse.gamesClient;
        assertEquals(Long.valueOf(3400), hard.getScore(HARD));
        assertNull(hard.getScore(NORMAL));
    }

    @Test
    public void modeSlotsOneAndThreeShareTheBoardsAndOthersPostNothing() {
        ActivityController<RTypeMainActivity> ctl = Robolectric.buildActivity(RTypeMainActivity.class).setup();
        DEMainActivity a = ctl.get();
        GamesClient client = a.mStoreInUse.gamesClient;
        // Slot 1 posts to the normal board and slot 3 to the hard one; slots 4 and -1 post
        // nothing, since neither board ends up holding 44 or 55.
        a.gamePostLeaderboard(0, 1, 11, 0);
        a.gamePostLeaderboard(0, 3, 33, 0);
        a.gamePostLeaderboard(0, 4, 44, 0);
        a.gamePostLeaderboard(0, -1, 55, 0);
        assertEquals(Long.valueOf(11), client.getScore(NORMAL));
        assertEquals(Long.valueOf(33), client.getScore(HARD));
        ctl.pause().stop().destroy();
    }

    @Test
    public void unlockedLevelsAndInsaneModeReportWhatGameActivitySaved() throws Exception {
        play(RTypeMainActivity.class);
        // With no event sent, no level is reported unlocked and insane mode stays locked.
        assertEquals(0, RTypeMainActivity.getUnlockedLevels());
        assertFalse(RTypeMainActivity.isInsaneModeUnlocked());
        play(GameActivity.class, 3, 3);
        assertEquals(3, RTypeMainActivity.getUnlockedLevels());
        assertFalse(RTypeMainActivity.isInsaneModeUnlocked());
        // Finishing the game unlocks insane mode and restarts the stage progress
        play(GameActivity.class, 3, 9);
        // After the event with value 9, unlocked levels fall back from 3 to 1.
        assertEquals(1, RTypeMainActivity.getUnlockedLevels());
        assertTrue(RTypeMainActivity.isInsaneModeUnlocked());
    }
}
