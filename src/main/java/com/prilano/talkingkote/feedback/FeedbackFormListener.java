/*
 * Callbacks from the feedback form: entered text on send, or cancellation on close.
 */
package com.prilano.talkingkote.feedback;

public interface FeedbackFormListener {
    void onTextEntered(String text);
    void onCancel();
}
