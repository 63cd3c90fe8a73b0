/*
 * Notified by the playback handler on state changes and at the start of each sequence.
 */
package com.prilano.talkingkote.animation;

public interface StateListener {

	void onStateChanged(PlaybackState state);

	void onStateChangedWithFlag(PlaybackState state, boolean isTalking);
}
