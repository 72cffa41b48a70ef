/*
 * Stand-in for the Facebook SDK's Response (no Facebook here).
 */
package com.facebook;

public class Response {

	private FacebookRequestError error;

	public Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
