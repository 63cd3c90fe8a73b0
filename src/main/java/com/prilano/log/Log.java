/*
 * Static logging calls used throughout the feed and store code. enabled is never changed here, so
 * it stays true.
 */
package com.prilano.log;

// Logging facade without output: calls only read the flag and format their arguments.
public final class Log {
    private static boolean enabled = true;
    
    public static void logStart() {
    }
    
    public static void logStop() {
    }
    
    public static void logTrace() {
    }

    public static void logFormatted(String format, Object ... args) {
        if (enabled) {
            // While enabled is true, String.format still runs, so a format string whose
            // placeholders do not fit the arguments throws here.
            String.format(format, args);
        }
    }

    public static void logWarningFormatted(String format, Object ... args) {
        if (enabled) {
            String.format(format, args);
        }
    }

    public static void logFailure() {
    }

    public static void logExceptionTrace() {
    }
}
