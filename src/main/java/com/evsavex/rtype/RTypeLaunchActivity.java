/*
 * Sets up the installer with the game data package and the APK, shows the R-TYPE logo, and names
 * RTypeActivity as the activity to start next.
 */
package com.evsavex.rtype;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.evsavex.android.GamePackage;
import com.evsavex.android.LaunchActivity;

/**
 * 
 * RTypeLaunchActivity class.
 * 
 */
public final class RTypeLaunchActivity extends LaunchActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void createGameInstaller(String apkPath) {

		// Stand Alone Version (eg. The game is already on our ressources)
		STAND_ALONE_BUILD = true;

		gameInstaller = new RTypeInstaller( this , this );

		 GamePackage game = null;

		// STAND_ALONE_BUILD is set true just above, so this branch is taken. Its STAND_ALONE url
		// and main file name are what RTypeInstaller checks before reading the data from the
		// bundled raw resource instead of a URL.
		if (STAND_ALONE_BUILD) {
			game= new GamePackage(RTypeInstaller.PACKAGE_MAIN_NAME, "STAND_ALONE" , RTypeInstaller.PACKAGE_MAIN_FILE, RTypeInstaller.PACKAGE_MAIN_SIZE, null);
		} else {
			game = new GamePackage(RTypeInstaller.PACKAGE_MAIN_NAME, String.format("http://files.example/%s", RTypeInstaller.PACKAGE_MAIN_FILE), RTypeInstaller.PACKAGE_MAIN_FILE, RTypeInstaller.PACKAGE_MAIN_SIZE, null);
		}
		
		game.setUnpack(true);
				
		final GamePackage apk = new GamePackage(
				"APK", "APK", apkPath, 0, null);

		// The game package is queued before the APK package, and setUnpack is called only on the
		// game package.
		gameInstaller.addPackage(game);
		gameInstaller.addPackage(apk);
	}
	
	@Override
	protected Intent prepareNextActivity() {
		return new Intent(this, RTypeActivity.class);
		
	}

	@Override
	protected void setImageLogo(ImageView iv) {
		iv.setImageResource(R.drawable.logo_rtype);

	}

}
