/*
 * Checked library exception with no message, constructible only within its package.
 */
package com.renrero.lib.errors;

public final class LibStateException extends LibException {
    private static final long serialVersionUID = 1L;

    protected LibStateException() {
        super(null);
    }
}
