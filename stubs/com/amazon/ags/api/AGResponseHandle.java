// Stand-in for Amazon GameCircle's com.amazon.ags.api.AGResponseHandle: the stand-in's requests
// are answered at once, so the callback gets the response as soon as it is set.
package com.amazon.ags.api;

public class AGResponseHandle<T> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(response);
	}
}
