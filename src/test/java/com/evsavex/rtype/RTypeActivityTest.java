/*
 * Checks how RTypeActivity reports finished games to leaderboard services and how it reports
 * progress saved by GameActivity. start() optionally installs the Play services package, builds
 * the activity so its static block runs, and only then sets the two EvsaVexActivity flags before
 * setup, so the flags in force during create are the test's. endGame pushes a score and an ending
 * event into ArcadeCore and runs the looper until the activity finishes. tearDown resets
 * difficulty because Emulator keeps it in a static.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.evsavex.android.EvsaVexActivity;
import com.evsavex.core.ArcadeCore;
import com.evsavex.core.Emulator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RTypeActivityTest {
	private ActivityController<RTypeActivity> controller;
	private RTypeActivity activity;

	private void start(boolean googlePlay, boolean gameCircle, boolean playServicesInstalled) {
		if (playServicesInstalled) {
			PackageInfo gms = new PackageInfo();
			// Only the package's presence matters here; tests without it expect the toast saying
			// the services are not installed.
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		// Loading the class runs its static block, which would overwrite flags set before this
		// call.
		controller = Robolectric.buildActivity(RTypeActivity.class); // runs RTypeActivity's static block
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = googlePlay;
		EvsaVexActivity.USE_AMAZON_GAMECIRCLE = gameCircle;
		activity = controller.setup().get();
	}

	/** Runs frames until a has finished or two seconds have passed. */
	private static void runUntilFinished(Activity a) throws InterruptedException {
		// At most 200 rounds of a 10 ms sleep and a looper drain.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The machine sets the score and ends the game (value 1 lives or 3 level) on its next frame. */
	private void endGame(int score, int index, int value) throws InterruptedException {
		ArcadeCore.gameEvent(2, score);
		// Lives at 0 (index 1) or level 9 (index 3) ends the game.
		ArcadeCore.gameEvent(index, value);
		runUntilFinished(activity);
		assertTrue(activity.isFinishing());
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
		Emulator.setDifficulty(0);
	}

	@Test
	public void gameOverScoreGoesToPlayGamesNormalBoard() throws Exception {
		start(true, false, true);
		endGame(4200, 1, 0);
		// A game over on normal difficulty sends the score to the normal board.
		assertEquals(Long.valueOf(4200), activity.getGamesClient().getScore("rtype_leaderboard_normal"));
	}

	@Test
	public void playGamesMissingOrSignedOutShowsToast() throws Exception {
		start(true, false, false);
		endGame(100, 1, 0);
		assertEquals("Google Play services are not installed on this device.", ShadowToast.getTextOfLatestToast());
		// Called mid-test so the second start gets a fresh controller; the later @After call finds
		// controller null and skips destroying.
		tearDown();

		start(true, false, true);
		// Once disconnected, the client counts as signed out: a toast is shown and no score is
		// stored.
		activity.getGamesClient().disconnect();
		endGame(100, 1, 0);
		assertEquals("You are not signed in to Google Play Games: the score was not sent.",
				ShadowToast.getTextOfLatestToast());
		assertNull(activity.getGamesClient().getScore("rtype_leaderboard_normal"));
	}

	@Test
	public void completedHardGameGoesToGameCircleHardBoard() throws Exception {
		// With difficulty 1, the completed game's score goes to the GameCircle board named below.
		Emulator.setDifficulty(1);
		start(false, true, false);
		endGame(9000, 3, 9);
		assertEquals(Long.valueOf(9000), activity.amazonGamesClient.getLeaderboardsClient().getScore("leaderboard_rt_02"));
	}

	@Test
	public void gameCircleInitialisedOnResumeOnlyWithoutClientAndReleasedOnPause() {
		start(false, true, false);
		AmazonGamesClient client = activity.amazonGamesClient;
		assertNotNull(client);
		assertTrue(AmazonGamesClient.isInitialized());
		// Pausing releases the client; resuming with a client already present keeps the same
		// object and does not initialise it again.
		controller.pause();
		assertFalse(AmazonGamesClient.isInitialized());
		controller.resume();
		assertSame(client, activity.amazonGamesClient);
		assertFalse(AmazonGamesClient.isInitialized());
	}

	@Test
	public void unlockedLevelsAndInsaneModeReportGameActivitySaves() throws Exception {
		start(false, false, false);
		// The activity is destroyed first; the static getters then read only what GameActivity
		// saves.
		tearDown();
		assertEquals(0, RTypeActivity.getUnlockedLevels());
		assertFalse(RTypeActivity.isInsaneModeUnlocked());
		playGameActivityTo(4);
		assertEquals(4, RTypeActivity.getUnlockedLevels());
		assertFalse(RTypeActivity.isInsaneModeUnlocked());
		// Completing the game unlocks insane mode and restarts the stage progress
		playGameActivityTo(9);
		// Completion resets stage progress, so the count drops from 4 to 1 while insane mode
		// becomes unlocked.
		assertEquals(1, RTypeActivity.getUnlockedLevels());
		assertTrue(RTypeActivity.isInsaneModeUnlocked());
	}

	private static void playGameActivityTo(int level) throws InterruptedException {
		Emulator.setLevel(0);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// Below level 9 the game keeps running, so the wait just gives it up to two seconds to
		// save progress; finish() ends it in either case.
		ArcadeCore.gameEvent(3, level);
		runUntilFinished(game.get());
		game.get().finish();
		game.pause().stop().destroy();
	}
}
