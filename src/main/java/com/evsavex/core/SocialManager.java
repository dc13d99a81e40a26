package com.evsavex.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's social state, kept in SharedPreferences: first launch, the OpenFeint answer and
 * the progress (percent) of achievements 1..11.
 */
public class SocialManager {
	private static SocialManager instance;

	private final Context context;
	private final SharedPreferences prefs;
	/** The game whose achievements are reported. */
	private Emulator emulator;

	private SocialManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("SOCIAL", Context.MODE_PRIVATE);
	}

	/** The social state of the application context belongs to (one per application). */
	public static synchronized SocialManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new SocialManager(app);
		return instance;
	}

	public boolean isFirstLaunch() {
		return prefs.getBoolean("first_launch", true);
	}

	public void setFirstLaunchDone() {
		prefs.edit().putBoolean("first_launch", false).commit();
	}

	/** OpenFeint counts as approved until the player declines it. */
	public boolean isbOpenFeintApproved() {
		return !prefs.getBoolean("openfeint_declined", false);
	}

	public void declineOpenFeint() {
		prefs.edit().putBoolean("openfeint_declined", true).commit();
	}

	public boolean isAchievementUnlocked(int id) {
		return prefs.getInt("ach_" + id, 0) >= 100;
	}

	/** Records progress; an achievement never goes back (100 or more is unlocked). */
	public void setAchievementPercentComplete(int id, int percent) {
		if (percent > prefs.getInt("ach_" + id, 0))
			prefs.edit().putInt("ach_" + id, percent).commit();
	}

	public void setEmulator(Emulator emulator) {
		this.emulator = emulator;
	}
}
