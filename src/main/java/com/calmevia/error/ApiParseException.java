/*
 * A subtype of ApiException, so catching ApiException also catches unreadable replies; catch this
 * one first to tell the two apart.
 */
package com.calmevia.error;

/**
 * A reply that could not be read.
 */
public class ApiParseException extends ApiException {

	private static final long serialVersionUID = 1L;

	public ApiParseException(String message) {
		super(message);
	}
}
