/*
 * Game activity on top of DEMainActivity that registers achievements and leaderboards for the
 * store in use, picks a leaderboard from a mode index when posting scores, and reads unlock
 * progress from shared preferences. The build methods add entries only when mStoreInUse reports
 * GOOGLE_PLAY; any other store ID falls through both switches and adds nothing. The static getters
 * read preferences through the inherited instance field, so they rely on it being set before they
 * are called.
 */
package com.evsavex.rtype;

import android.content.Context;
import android.os.Bundle;

import com.evsavex.game.base.activities.DEMainActivity;

/** Main activity of the game, built on DEMainActivity.
 *
 */
public final class RTypeMainActivity extends DEMainActivity {

    /** Enables mExtStandalone when the class is loaded.
      */
    static {
        DEMainActivity.mExtStandalone.enable();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }
    
    @Override
    protected void buildAchievementsList() {
        // Each achievement pairs a title from a string resource with its store ID.
        switch (mStoreInUse.getStoreID()) {
            case GOOGLE_PLAY:
                mStoreInUse.addAchievement(getString(R.string.ach_001), "YOUR_ACHIEVEMENT_ID_001");
                mStoreInUse.addAchievement(getString(R.string.ach_002), "YOUR_ACHIEVEMENT_ID_002");
                mStoreInUse.addAchievement(getString(R.string.ach_003), "YOUR_ACHIEVEMENT_ID_003");
                mStoreInUse.addAchievement(getString(R.string.ach_004), "YOUR_ACHIEVEMENT_ID_004");
                mStoreInUse.addAchievement(getString(R.string.ach_005), "YOUR_ACHIEVEMENT_ID_005");
                mStoreInUse.addAchievement(getString(R.string.ach_006), "YOUR_ACHIEVEMENT_ID_006");
                mStoreInUse.addAchievement(getString(R.string.ach_007), "YOUR_ACHIEVEMENT_ID_007");
                mStoreInUse.addAchievement(getString(R.string.ach_008), "YOUR_ACHIEVEMENT_ID_008");
                mStoreInUse.addAchievement(getString(R.string.ach_009), "YOUR_ACHIEVEMENT_ID_009");
                mStoreInUse.addAchievement(getString(R.string.ach_010), "YOUR_ACHIEVEMENT_ID_010");
                mStoreInUse.addAchievement(getString(R.string.ach_011), "YOUR_ACHIEVEMENT_ID_011");
                break;
        }
    }

    @Override
    protected void buildLeaderboardsList() {
        switch (mStoreInUse.getStoreID()) {
	        case GOOGLE_PLAY:
	        	mStoreInUse.addLeaderboard(getString(R.string.lead_normal), "YOUR_LEADERBOARD_ID_NORMAL");
	        	mStoreInUse.addLeaderboard(getString(R.string.lead_hard), "YOUR_LEADERBOARD_ID_HARD");
	        	break;
		}
    }
    
    @Override
    protected void gamePostLeaderboard(int levelMode, int extraModeData, int score, int extraScoreData) {
        // Indices 0 and 1 map to the normal board and 2 and 3 to the hard one; for example,
        // extraModeData 2 posts to lead_hard.
        int leaderboardTxtID[] = new int[] { 
                R.string.lead_normal,
                R.string.lead_normal,
                R.string.lead_hard,
                R.string.lead_hard };

        // Any index outside 0..3 returns without posting; with four entries, a value such as 5
        // already fails the length test.
        if(extraModeData < 0 || extraModeData > 7 || extraModeData >= leaderboardTxtID.length) {
        	return;
        }

        // Passes the board's title string, the same resource text given to addLeaderboard, so
        // titles in both places must match.
        postScore(getString(leaderboardTxtID[extraModeData]), score);
    }
    
    @Override
    protected String getGameUUID() {
        return null;
    }

    @Override
    protected boolean getProcessMotionAsKey() {
        return true;
    }

    @Override
    protected boolean getInfinitGame() {
        return false;
    }

    /**
     * gives the number of level unlocked
     */
    public static final int getUnlockedLevels() {
        // A missing num_lvl defaults to -1, which gives 0; a stored 2 gives 3 unlocked levels.
        return instance.getSharedPreferences("MAX_LVL", Context.MODE_PRIVATE).getInt("num_lvl", -1) + 1;
    }
    
    /**
     * Can we play in "insane" mode
     */
    public static final boolean isInsaneModeUnlocked() {
        // Only a stored num_diff of exactly 1 counts as unlocked; a missing key (-1), 0 or any
        // other value reads as locked.
        return instance.getSharedPreferences("MAX_DIFF", Context.MODE_PRIVATE).getInt("num_diff", -1) == 1;
    }
}
