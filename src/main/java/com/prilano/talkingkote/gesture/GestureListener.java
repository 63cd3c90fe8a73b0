/*
 * Callback told which gesture triggered a valid action, just before that action runs.
 */
package com.prilano.talkingkote.gesture;

public interface GestureListener {
	void onGesture(Gesture gesture);
}
