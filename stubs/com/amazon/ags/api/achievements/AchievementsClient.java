// Stand-in for Amazon GameCircle's com.amazon.ags.api.achievements.AchievementsClient.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

public class AchievementsClient {
	public void showAchievementsOverlay() {
		// The stand-in has no overlay to show.
	}

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}
}
