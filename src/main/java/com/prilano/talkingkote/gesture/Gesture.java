/*
 * Touch gestures that the detector can report to the handler.
 */
package com.prilano.talkingkote.gesture;

public enum Gesture {

    TAP,

    TICKLE,

    SWIPE_LEFT,

    SWIPE_DOWN,

    /**
     * slow downward scroll
     */
    SWIPE_DOWN_FREEZED,

    SWIPE_RIGHT
}
