package com.dravaza.csat.apputils;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public class AppHelper {
    private AppHelper() {}

    /**
     * Discards its argument, so callers get no output.
     */
    public static void setLog(String str) {
        // Logging is a no-op.
    }
}
