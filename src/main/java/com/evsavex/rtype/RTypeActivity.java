/*
 * Hosts the game screen and routes its achievement and leaderboard events to the score service
 * chosen by the static flags, with Google Play Game Services checked before Amazon GameCircle.
 * onCreate fills the shared lookup tables that turn game achievement keys and leaderboard numbers
 * into service IDs, and the post methods read those tables later. The Amazon client is requested
 * in onResume, released in onPause, and stored by the callback once the service reports ready.
 * Every Amazon call checks that stored client before posting its work to the UI thread, and two
 * static helpers read saved progress for the level select screen.
 */
package com.evsavex.rtype;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.evsavex.android.EvsaVexActivity;
import com.evsavex.android.LaunchActivity;
import com.evsavex.android.OuyaManager;

import java.util.EnumSet;
import java.util.Hashtable;

/**
 * 
 * RTypeActivity class.
 * 
 * 
 */
public final class RTypeActivity extends EvsaVexActivity {

	/** Debug mode */
	public static final boolean GAME_DEBUG_ENABLED = false;

	/** Tag used for logging and debugging */
	public static final String GAME_DEBUG_KEY = "RTYPE";

	/** Amazon Games Client low level */
	public AmazonGamesClient amazonGamesClient;
	
	/**
	 * Features requested from GameCircle when gameInitializeAmazonClient initializes the client.
	 */
	public EnumSet<AmazonGamesFeature> amazonGamesFeatures = EnumSet.of(
			AmazonGamesFeature.Achievements ,
			AmazonGamesFeature.Leaderboards );
	
	/**
	 * Receives the asynchronous GameCircle result; the client field and connection flag it sets
	 * are what the Amazon methods below test before doing any work.
	 */
	public AmazonGamesCallback amazonGamesCallback = new AmazonGamesCallback() {

		@Override
		public void onServiceReady( AmazonGamesClient amazonGamesClient){
			RTypeActivity.this.amazonGamesClient = amazonGamesClient;
			b_connectedToGameCircle = true;
		}
		
		@Override
		public void onServiceNotReady( AmazonGamesStatus serviceErrorCode ) {
			// With the client cleared, every Amazon method below returns without acting, and the
			// next onResume tries to initialize again.
			RTypeActivity.this.amazonGamesClient = null;
			b_connectedToGameCircle = false;
		}
	};

	static {
		/** Flurry key */
		FLURRY_KEY = "YOUR_FLURRY_KEY";

		/** Game Unique ID */
		GAME_ANDROID_UUID = "";

		/** Licensing key used in DRM */
		LICENSING_KEY = "";

		/** Amazon GameCircle */
		USE_AMAZON_GAMECIRCLE = false;

		/** Google Play Game Services */
		USE_GOOGLE_PLAY_GAME_SERVICES = false;

		// The static block runs once when the class loads, so this item list is registered with
		// OuyaManager before any activity instance exists.
		String[] OUYA_PURCHASE_ITEMS = {
			"rtype_ouya"
		};
		OuyaManager.setPurchasableItems(OUYA_PURCHASE_ITEMS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When both flags are set, only this Google branch fills the tables. Keys rt_01 to rt_11
		// are the game's achievement names, and the values are service IDs read from string
		// resources.
		if (USE_GOOGLE_PLAY_GAME_SERVICES) {

			instance.achievements_id_ht = new Hashtable<String, String>();
			
			instance.achievements_id_ht.put(
					"rt_01",
					getString(R.string.achievement_rt_01));
			instance.achievements_id_ht.put(
					"rt_02",
					getString(R.string.achievement_rt_02));
			instance.achievements_id_ht.put(
					"rt_03",
					getString(R.string.achievement_rt_03));
			instance.achievements_id_ht.put(
					"rt_04",
					getString(R.string.achievement_rt_04));
			instance.achievements_id_ht.put(
					"rt_05",
					getString(R.string.achievement_rt_05));
			instance.achievements_id_ht.put(
					"rt_06",
					getString(R.string.achievement_rt_06));
			instance.achievements_id_ht.put(
					"rt_07",
					getString(R.string.achievement_rt_07));
			instance.achievements_id_ht.put(
					"rt_08",
					getString(R.string.achievement_rt_08));
			instance.achievements_id_ht.put(
					"rt_09",
					getString(R.string.achievement_rt_09));

			instance.achievements_id_ht.put(
					"rt_10",
					getString(R.string.achievement_rt_10));
			instance.achievements_id_ht.put(
					"rt_11",
					getString(R.string.achievement_rt_11));

			// Keys 1 and 2 match the board numbers that gamePostLeaderboard derives from
			// difficulty.
			instance.leaderboards_id_ht = new Hashtable<Integer, String>();

			instance.leaderboards_id_ht.put(
					1,
					getString(R.string.leaderboard_rt_01));
			instance.leaderboards_id_ht.put(
					2,
					getString(R.string.leaderboard_rt_02));
			
		} else if (USE_AMAZON_GAMECIRCLE) {
			
			// GameCircle uses literal ID strings rather than resource lookups, but keeps the same
			// keys, so gamePostAmazonAchievements and gamePostAmazonLeaderboard can resolve them.
			instance.achievements_id_ht = new Hashtable<String, String>();
			
			instance.achievements_id_ht.put( "rt_01", "achievement_rt_01");
			instance.achievements_id_ht.put( "rt_02", "achievement_rt_02");
			instance.achievements_id_ht.put( "rt_03", "achievement_rt_03");
			instance.achievements_id_ht.put( "rt_04", "achievement_rt_04");
			instance.achievements_id_ht.put( "rt_05", "achievement_rt_05");
			instance.achievements_id_ht.put( "rt_06", "achievement_rt_06");
			instance.achievements_id_ht.put( "rt_07", "achievement_rt_07");
			instance.achievements_id_ht.put( "rt_08", "achievement_rt_08");
			instance.achievements_id_ht.put( "rt_09", "achievement_rt_09");

			instance.achievements_id_ht.put( "rt_10", "achievement_rt_10");
			instance.achievements_id_ht.put( "rt_11", "achievement_rt_11");

			instance.leaderboards_id_ht = new Hashtable<Integer, String>();

			instance.leaderboards_id_ht.put( 1, "leaderboard_rt_01");
			instance.leaderboards_id_ht.put( 2, "leaderboard_rt_02");
		}
	}
	
	@Override
	protected void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag) {
		super.gamePostLeaderboard(score, difficulty, fastControlState, gameTag);

		final int rt_score = score;
		// Difficulty selects the board: 1 gives board 1, 2 gives board 2, and any other value, for
		// example 0 or 3, falls back to board 1.
		int rt_leaderboard_id = 1;

		switch (difficulty) {
		case 1:
			rt_leaderboard_id = 1;
			break;

		case 2:
			rt_leaderboard_id = 2;
			break;

		default:
			rt_leaderboard_id = 1;
			break;
		}
		if (USE_GOOGLE_PLAY_GAME_SERVICES) {
			
			// Copied into a final local so the anonymous Runnable can capture it.
			final int id = rt_leaderboard_id;

			// The checks and the submission run on the UI thread so the toasts can be shown. Each
			// failure case shows a localized message from LaunchActivity.strings and returns
			// without submitting.
			instance.runOnUiThread(new Runnable() {
				public void run() {
					
					if( instance.googleServicesDetected == false) {
						Toast.makeText(
								RTypeActivity.instance,
								LaunchActivity.strings
										.getString("ggs_missing"),
								Toast.LENGTH_SHORT).show();
						return;						
					}
					else if( !instance.b_connectedToPlayGameServices ) {
						Toast.makeText(
								RTypeActivity.instance,
								LaunchActivity.strings
										.getString("ggs_error_show_lb"),
								Toast.LENGTH_SHORT).show();
						return;
					}

					RTypeActivity.instance.getGamesClient().submitScore(
							RTypeActivity.instance.leaderboards_id_ht.get(id),
							rt_score);
				}
			});
		}
		else if (USE_AMAZON_GAMECIRCLE) {
			// This path resolves the board ID and moves to the UI thread inside
			// gamePostAmazonLeaderboard.
			gamePostAmazonLeaderboard( rt_score , rt_leaderboard_id );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after the base class resumes, and requests a client only when none
		// is stored.
		gameInitializeAmazonClient();
	}
	
	@Override
	protected void onPause() {
		// Releases the client before the base class pauses, pairing with the initialize call in
		// onResume.
		gameReleaseAmazonClient();
		super.onPause();
	}
	
	@Override
	protected void gameInitializeAmazonClient() {
		if( USE_AMAZON_GAMECIRCLE && amazonGamesClient == null) {
			AmazonGamesClient.initialize(
					instance, amazonGamesCallback, amazonGamesFeatures);
		}
	}

	@Override
	protected void gameReleaseAmazonClient() {
		if( USE_AMAZON_GAMECIRCLE && amazonGamesClient != null) {
			AmazonGamesClient.release();
		}
	}

	@Override
	protected void gameShowAmazonAchievements() {		
		if( USE_AMAZON_GAMECIRCLE && amazonGamesClient != null) {

            // The overlay is shown on the UI thread, and the client is read from the field again
            // when the Runnable runs.
            instance.runOnUiThread(new Runnable() {
                public void run() {
                	AchievementsClient achievementsClient =
        					RTypeActivity.this.amazonGamesClient.getAchievementsClient();
                	achievementsClient.showAchievementsOverlay();
                }
            });
		}		
	}

	@Override
	protected void gameShowAmazonLeaderboards() {
		if( USE_AMAZON_GAMECIRCLE && amazonGamesClient != null) {

            instance.runOnUiThread(new Runnable() {
                public void run() {
                	LeaderboardsClient leaderboardsClient =
        					RTypeActivity.this.amazonGamesClient.getLeaderboardsClient();
                    leaderboardsClient.showLeaderboardsOverlay();
                }
            });
		}
	}

	@Override
	protected void gamePostAmazonAchievements(String gcs_achievement_id) {
		
		// Resolves a game key such as rt_03 to its service ID through the table filled in
		// onCreate, before the flag and client check.
		final String finalId = instance.achievements_id_ht.get(gcs_achievement_id);
		
		if( USE_AMAZON_GAMECIRCLE && amazonGamesClient != null) {

            instance.runOnUiThread(new Runnable() {
                public void run() {
					AchievementsClient achievementsClient =
	    					RTypeActivity.this.amazonGamesClient.getAchievementsClient();
					// A progress of 100.0f reports the achievement as fully earned in one call,
					// and the outcome arrives asynchronously through the callback.
					AGResponseHandle<UpdateProgressResponse> handle =
							achievementsClient.updateProgress( finalId , 100.0f );
					
					handle.setCallback( new AGResponseCallback<UpdateProgressResponse>() {
			            @Override
			            public void onComplete(UpdateProgressResponse response) {
			                if( response.isError() ) {}
			            }
			        });
                }
            });
		}
		
	}
	
	/**
	 * Called from gamePostLeaderboard with board 1 or 2, which leaderboards_id_ht maps to the
	 * GameCircle leaderboard ID.
	 */
	protected void gamePostAmazonLeaderboard(final int rt_score, final int rt_leaderboard_id) {
		
		if( USE_AMAZON_GAMECIRCLE && amazonGamesClient != null) {

            instance.runOnUiThread(new Runnable() {
                public void run() {
					LeaderboardsClient leaderboardsClient =
	    					RTypeActivity.this.amazonGamesClient.getLeaderboardsClient();
					AGResponseHandle<SubmitScoreResponse> handle =
							leaderboardsClient.submitScore(
									RTypeActivity.instance.leaderboards_id_ht.get(rt_leaderboard_id),
									rt_score);
					handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
			            @Override
			            public void onComplete(SubmitScoreResponse result) {
			                if (result.isError()) {
			                    // handle error case here
			                }
			            }
			        });
                }
            });
		}
		
	}

	/**
	 * Determines number of unlocked levels. (Level Select Screen)
	 * 
	 * @return number of unlocked levels
	 */
	public static final int getUnlockedLevels() {
		SharedPreferences preferences = instance.getSharedPreferences(
				"MAX_LVL", Context.MODE_PRIVATE);
		// The saved value is the highest level index reached, so the count is one more. With
		// nothing saved, the default -1 gives 0, and a saved 2 gives 3.
		return 1 + preferences.getInt("num_lvl", -1);
	}

	/**
	 * Determines if Insane Level select is unlocked. (Level Select Screen)
	 * 
	 * @return TRUE if unlocked and FALSE if not.
	 */
	public static final boolean isInsaneModeUnlocked() {
		SharedPreferences preferences = instance.getSharedPreferences(
				"MAX_DIFF", Context.MODE_PRIVATE);
		// Only a saved value of exactly 1 unlocks the mode; with nothing saved, the default -1
		// gives false.
		return preferences.getInt("num_diff", -1) == 1;
	}
}
