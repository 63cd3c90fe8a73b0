/*
 * Single-method callback; each implementer decides what pausing interaction means for its
 * animation.
 */
package com.prilano.talkingkote.animation;

/**
 * The animation side of audio playback: audio.AudioPlayer calls it when a playback starts.
 */
public interface AnimationController {
    void pauseInteraction();
}
