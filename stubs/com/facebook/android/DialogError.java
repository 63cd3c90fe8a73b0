// Stand-in for the Facebook SDK's dialog error.
package com.facebook.android;

public class DialogError extends Exception {
    /**
     * Takes only a message; the SDK's DialogError also carries an error code and the failing URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
