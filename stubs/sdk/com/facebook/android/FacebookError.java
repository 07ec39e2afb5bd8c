/*
 * Stand-in for the Facebook client library's FacebookError, which can't be had here (see
 * README): an error answer of the Graph API.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message form is here; the library also has a constructor that takes an error type
	 * and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
