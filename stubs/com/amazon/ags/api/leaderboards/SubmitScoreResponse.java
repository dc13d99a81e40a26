// Stand-in for Amazon GameCircle's com.amazon.ags.api.leaderboards.SubmitScoreResponse.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {
	/** The stand-in's requests always succeed. */
	public boolean isError() {
		return false;
	}
}
