// Stand-in for AdWhirl's configuration (an ad service is not rebuilt).
package com.adwhirl;

public final class AdWhirlManager {
    private static long configExpireTimeout;

    private AdWhirlManager() {
    }

    public static void setConfigExpireTimeout(long timeout) {
        configExpireTimeout = timeout;
    }
}
