// Stand-in for Amazon GameCircle's com.amazon.ags.api.leaderboards.LeaderboardsClient: keeps the
// last score submitted to each leaderboard.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	private final Map<String, Long> scores = new HashMap<String, Long>();

	public void showLeaderboardsOverlay() {
		// The stand-in has no overlay to show.
	}

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}

	/** The last score submitted to that leaderboard, or null: the part a test looks at. */
	public Long getScore(String leaderboardId) {
		return scores.get(leaderboardId);
	}
}
