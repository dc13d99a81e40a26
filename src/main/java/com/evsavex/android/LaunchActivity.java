package com.evsavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * First screen of the launcher version: shows the game's logo while its installer runs on a
 * worker thread, then opens the game's next screen and closes.
 */
public abstract class LaunchActivity extends Activity implements GameInstallerProgressListener {

	/** True when the game's data is bundled with the app instead of downloaded. */
	protected static boolean STAND_ALONE_BUILD;

	/** Texts by key (assets/launcher.properties), for the launcher version's screens. */
	public static ResourceBundle strings;

	protected GameInstaller gameInstaller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadStrings(this);

		final ImageView logo = new ImageView(this);
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setImageLogo(logo);
		setContentView(logo);

		createGameInstaller(getPackageCodePath());
		new Thread("GameInstaller") {
			@Override
			public void run() {
				gameInstaller.install();
			}
		}.start();
	}

	@Override
	public void onInstallFinished(final boolean success) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!success)
					Log.e("LaunchActivity", "the game could not be installed");
				startActivity(prepareNextActivity());
				finish();
			}
		});
	}

	/** Loads strings once; the game's screens call it too, since they may be started directly. */
	static void loadStrings(Context context) {
		if (strings != null)
			return;
		try (InputStream in = context.getAssets().open("launcher.properties")) {
			strings = new PropertyResourceBundle(in);
		} catch (IOException e) {
			throw new IllegalStateException("assets/launcher.properties is missing", e);
		}
	}

	/** Makes gameInstaller and adds the game's packages; apkPath is the app's own APK. */
	protected abstract void createGameInstaller(String apkPath);

	protected abstract Intent prepareNextActivity();

	protected abstract void setImageLogo(ImageView iv);
}
