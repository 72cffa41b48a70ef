package com.calmevia.error;

/**
 * A reply that could not be read.
 */
public class ClassParseException extends ClasssException {

	private static final long serialVersionUID = 1L;

	public ClassParseException(String message) {
		super(message);
	}
}
