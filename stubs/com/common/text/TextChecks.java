// Small working replacement of an outside helper library (not served anywhere).
package com.common.text;

public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isEmpty(String s) {
        return com.b.a.a.a(s);
    }
}
