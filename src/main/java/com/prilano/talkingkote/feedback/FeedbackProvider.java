/*
 * Feedback service contract: start logs in and reports through the listener, and send posts text
 * and returns whether it succeeded.
 */
package com.prilano.talkingkote.feedback;

import android.app.Activity;
import android.content.Context;

public interface FeedbackProvider {
    void start(Activity activity, FeedbackListener listener);
    boolean send(String message);
    String getTitle(Context context);
    void release();
}
