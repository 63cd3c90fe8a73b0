/*
 * States of FacebookFeedback's login-then-post flow, checked by its changeState.
 */
package com.prilano.talkingkote.feedback;

enum FeedbackState {
    IDLE, AUTH, SENDING_FEED, FINISHED, CANCEL, ERROR
}
