// Stand-in for Amazon GameCircle's com.amazon.ags.api.AmazonGamesClient: a plain sign-in service.
// initialize() signs in at once and hands a new client to the callback; release() ends it.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

public class AmazonGamesClient {
	private static AmazonGamesClient current;

	private final AchievementsClient achievementsClient = new AchievementsClient();
	private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();

	public static void initialize(Activity activity, AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		current = new AmazonGamesClient();
		callback.onServiceReady(current);
	}

	public static void release() {
		current = null;
	}

	/** True between initialize() and release(): the part a test looks at. */
	public static boolean isInitialized() {
		return current != null;
	}

	public AchievementsClient getAchievementsClient() {
		return achievementsClient;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboardsClient;
	}
}
