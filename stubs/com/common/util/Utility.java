// Small working replacement of an outside helper library (not served anywhere).
package com.common.util;

public final class Utility {

    private Utility() {
    }

    /** True when any of the values is null or empty. */
    public static boolean isNullOrEmpty(String... values) {
        return com.lib.facebook.FacebookRequest.isAnyNullOrEmpty(values);
    }
}
