// Stand-in for Amazon GameCircle's com.amazon.ags.api.AmazonGamesCallback (sign-in result).
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient amazonGamesClient);

	void onServiceNotReady(AmazonGamesStatus status);
}
