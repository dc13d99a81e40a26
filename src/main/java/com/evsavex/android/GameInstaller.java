package com.evsavex.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs a game's packages in the order they were added: each one marked unpack is unzipped
 * into the app's files. A subclass points standAloneIs at a bundled copy of the current package
 * before calling unpackCurrentPackage().
 */
public class GameInstaller {

	protected final Context context;
	protected GamePackage currentPackage;
	/** The current package's zip data when it is bundled with the app; read once, then cleared. */
	protected InputStream standAloneIs;

	private final GameInstallerProgressListener listener;
	private final List<GamePackage> packages = new ArrayList<GamePackage>();

	public GameInstaller(Context context, GameInstallerProgressListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void addPackage(GamePackage gamePackage) {
		packages.add(gamePackage);
	}

	/** Runs on the calling thread (not the UI thread); stops at the first package that fails. */
	public void install() {
		boolean success = true;
		for (GamePackage p : packages) {
			currentPackage = p;
			if (p.isUnpack() && !unpackCurrentPackage()) {
				success = false;
				break;
			}
		}
		listener.onInstallFinished(success);
	}

	/**
	 * Unzips the current package from standAloneIs into the app's files. Without it there is
	 * nothing to read (this build downloads nothing), so it fails.
	 */
	public boolean unpackCurrentPackage() {
		final InputStream in = standAloneIs;
		standAloneIs = null;
		if (in == null) {
			Log.e("GameInstaller", "no data for package " + currentPackage.getName());
			return false;
		}
		final File dir = context.getFilesDir();
		final byte[] buffer = new byte[8192];
		try (ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				final File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					while ((n = zip.read(buffer)) > 0)
						os.write(buffer, 0, n);
				}
			}
			return true;
		} catch (IOException e) {
			Log.e("GameInstaller", "cannot unpack " + currentPackage.getName(), e);
			return false;
		}
	}
}
