// Stand-in for the Facebook SDK's request helpers under the name the app uses; small working text
// and resource helpers.
package com.lib.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookRequest {

    private FacebookRequest() {
    }

    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isAnyNullOrEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String s : values) {
            if (isNullOrEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /** Resource id of the named resource of this type in the context's package, 0 if none. */
    public static int getResourceId(Context context, String type, String name) {
        if (isNullOrEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
