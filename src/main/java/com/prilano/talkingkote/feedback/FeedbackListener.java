/*
 * Login outcome callbacks that providers report to the controller.
 */
package com.prilano.talkingkote.feedback;

public interface FeedbackListener {
    void onSuccess();
    void onCancelled();
    void onError();
}
