// Stand-in for Amazon GameCircle's com.amazon.ags.api.achievements.UpdateProgressResponse.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
	/** The stand-in's requests always succeed. */
	public boolean isError() {
		return false;
	}
}
