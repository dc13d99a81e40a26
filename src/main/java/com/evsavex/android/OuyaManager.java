package com.evsavex.android;

/**
 * OUYA store side of the launcher version: keeps the game's purchasable item ids.
 */
public final class OuyaManager {

	private static String[] purchasableItems;

	private OuyaManager() {
	}

	public static void setPurchasableItems(String[] items) {
		purchasableItems = items;
	}
}
