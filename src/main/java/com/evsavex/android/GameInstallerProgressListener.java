package com.evsavex.android;

/**
 * Told by a GameInstaller when it is done (on the installer's thread).
 */
public interface GameInstallerProgressListener {

	/** @param success false when a package could not be unpacked. */
	void onInstallFinished(boolean success);
}
