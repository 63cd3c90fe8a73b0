/*
 * Modes the playback handler can be in; it starts in SPLASH.
 */
package com.prilano.talkingkote.animation;

public enum PlaybackState {

	SPLASH, IDLE, INTERACTIVITY, TALKING, LISTENING, REPLAYING, RESPONDING
}
