// Stand-in for the Facebook SDK's request runner and its text helpers (obfuscated name the app
// uses). The helpers do real work; requests go through the session stand-in (e).
package com.b.a;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class a {

    private final e session;

    public a(e session) {
        this.session = session;
    }

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isAnyNullOrEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String s : values) {
            if (a(s)) {
                return true;
            }
        }
        return false;
    }

    /** Resource id of the named resource of this type in the context's package, 0 if none. */
    public static int a(Context context, String type, String name) {
        if (a(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Runs the request on its own thread and reports to the listener. */
    public void a(final String graphPath, final Bundle params, final String method, final c listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = session.a(graphPath, params, method);
                    if (response.contains("\"error\"")) {
                        listener.c();
                    } else {
                        listener.a(response);
                    }
                } catch (IOException ex) {
                    listener.a();
                }
            }
        }).start();
    }
}
