package com.renrero.lib.flags;

/**
 * Static switch shared by all callers. It starts false until some code sets it.
 */
public final class Flags {
    /**
     * Indicates whether the library is enabled.
     */
    public static boolean enabled = false;
}
