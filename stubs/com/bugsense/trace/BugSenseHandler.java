// Stand-in for the BugSense crash reporter (a reporting service is not rebuilt): it only keeps
// the key of the open session.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

    private static String sessionKey;

    private BugSenseHandler() {
    }

    /**
     * Only stores the key here; BugSense's handler also installs a crash handler that reports to
     * its server.
     */
    public static synchronized void initAndStartSession(Context context, String apiKey) {
        sessionKey = apiKey;
    }

    public static synchronized void closeSession(Context context) {
        sessionKey = null;
    }

    /** The key of the open session, or null when none is open. */
    public static synchronized String getSessionKey() {
        return sessionKey;
    }
}
