// Stand-in for the Facebook SDK's asynchronous request runner; requests go through the session
// stand-in (Facebook).
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {

    /** Listener of an asynchronous request. */
    public interface RequestListener {
        /** The request answered with this body. */
        void onComplete(String response);

        /** Input/output failure. */
        void onIOException();

        /** The address was malformed. */
        void onMalformedURLException();

        /** The server answered with an error. */
        void onFacebookError();
    }

    private final Facebook session;

    public AsyncFacebookRunner(Facebook session) {
        this.session = session;
    }

    /** Runs the request on its own thread and reports to the listener. */
    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = session.request(graphPath, parameters, httpMethod);
                    // Here any body holding "error" goes to onFacebookError; the Facebook SDK's
                    // runner hands every body to onComplete and leaves parsing to the listener.
                    if (response.contains("\"error\"")) {
                        listener.onFacebookError();
                    } else {
                        listener.onComplete(response);
                    }
                } catch (IOException ex) {
                    listener.onIOException();
                }
            }
        }).start();
    }
}
