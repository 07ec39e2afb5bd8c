/*
 * Stand-in for the Facebook client library's DialogError, which can't be had here (see README):
 * the login dialog could not reach the server.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message; the library's constructor also takes an error code and the failing
	 * URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
