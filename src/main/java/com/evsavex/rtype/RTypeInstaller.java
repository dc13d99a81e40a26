package com.evsavex.rtype;

import android.content.Context;

import com.evsavex.android.GameInstaller;
import com.evsavex.android.GameInstallerProgressListener;

/**
 * GameInstaller class adapted for R-TYPE.
 */
public final class RTypeInstaller extends GameInstaller {
	
	/** Main package name */
	public static final String PACKAGE_MAIN_NAME = "R-TYPE";
	
	/** Main package size */
	public static final int PACKAGE_MAIN_SIZE = 14308954;
	
	/** Main file */
	public static final String PACKAGE_MAIN_FILE = "rtype.zip";
	
	/**
	 * GameInstaller main constructor. Should be created by implementing class
	 * too (LaunchActivity).
	 * 
	 * @param context
	 *            current execution context.
	 * @param listener
	 *            report ui installation events.
	 */
	public RTypeInstaller(Context context, GameInstallerProgressListener listener) {
		super(context, listener);
	}
	
	@Override
	public boolean unpackCurrentPackage()
	{
		// Only the package that RTypeLaunchActivity builds with the STAND_ALONE url and
		// PACKAGE_MAIN_FILE is read from the bundled raw resource.
		if (currentPackage.getUrl().equals("STAND_ALONE") && currentPackage.getFile().equals(PACKAGE_MAIN_FILE)) {
			standAloneIs = context.getResources().openRawResource(
					R.raw.rtype);
		}
		
		// The stream is set before delegating. Every other package goes to the base unpack
		// unchanged.
		return super.unpackCurrentPackage();
	}

}
