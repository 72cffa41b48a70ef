/*
 * Stand-in for the Facebook SDK's FacebookRequestError (no Facebook here).
 */
package com.facebook;

public class FacebookRequestError {

	private String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
