// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob;

/** Result of an asynchronous SDK call, delivered on a background thread. */
public interface EMCallBack {

	/**
	 * The SDK's EMCallBack also has onProgress, which this one lacks.
	 */
	void onSuccess();

	void onError(int code, String message);
}
