// Stand-in for AdWhirl's targeting settings (an ad service is not rebuilt).
package com.adwhirl;

public final class AdWhirlTargeting {
    private static boolean testMode;

    private AdWhirlTargeting() {
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }
}
