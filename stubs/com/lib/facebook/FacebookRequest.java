// Stand-in for the Facebook SDK's request helpers under the name the app uses; the helpers
// delegate to com.b.a.a, which does the real work.
package com.lib.facebook;

import android.content.Context;

public final class FacebookRequest {

    private FacebookRequest() {
    }

    public static boolean isNullOrEmpty(String s) {
        return com.b.a.a.a(s);
    }

    public static boolean isAnyNullOrEmpty(String... values) {
        return com.b.a.a.isAnyNullOrEmpty(values);
    }

    public static int getResourceId(Context context, String type, String name) {
        return com.b.a.a.a(context, type, name);
    }
}
