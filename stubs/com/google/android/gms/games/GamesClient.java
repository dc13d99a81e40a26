// Stand-in for the Google Play Games client (com.google.android.gms.games.GamesClient with
// GooglePlayServicesClient.ConnectionCallbacks): a plain sign-in/leaderboard service. connect()
// signs in at once, disconnect() signs out; scores are kept per leaderboard while signed in.
package com.google.android.gms.games;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class GamesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	private final ConnectionCallbacks callbacks;
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private boolean connected;

	/** callbacks may be null. */
	public GamesClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
		if (callbacks != null)
			callbacks.onDisconnected();
	}

	/** Like the real client, a score sent while signed out is lost. */
	public void submitScore(String leaderboardId, long score) {
		if (connected)
			scores.put(leaderboardId, score);
	}

	/** The last score submitted to that leaderboard, or null: the part a test looks at. */
	public Long getScore(String leaderboardId) {
		return scores.get(leaderboardId);
	}
}
