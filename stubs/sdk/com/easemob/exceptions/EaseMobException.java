// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK's EaseMobException also carries an error code.
	 */
	public EaseMobException(String message) {
		super(message);
	}
}
