// Stand-in for Amazon GameCircle's com.amazon.ags.api.AGResponseCallback (no SDK here).
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T response);
}
