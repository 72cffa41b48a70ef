/*
 * Checked exception for a refused or unexpected server answer. The optional extra string can be
 * read through getExtra and is null when the one-argument constructor is used.
 */
package com.calmevia.error;

/**
 * A request the server refused or answered with an unexpected status.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private String mExtra;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, String extra) {
		super(message);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
