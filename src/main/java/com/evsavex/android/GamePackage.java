package com.evsavex.android;

/**
 * One package a GameInstaller handles: where it comes from (url), its file, and whether it is
 * unpacked into the app's files.
 */
public class GamePackage {

	private final String name;
	private final String url;
	private final String file;
	private boolean unpack;

	/**
	 * @param size expected size in bytes and md5 its checksum, both for a download, which this
	 *            build does not do (its packages are bundled), so they are not kept.
	 */
	public GamePackage(String name, String url, String file, int size, String md5) {
		this.name = name;
		this.url = url;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}

	public boolean isUnpack() {
		return unpack;
	}

	public void setUnpack(boolean unpack) {
		this.unpack = unpack;
	}
}
