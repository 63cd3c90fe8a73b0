/*
 * Callbacks for a frame of an AnimationSource being loaded or released.
 */
package com.prilano.talkingkote.animation;

public interface FrameListener {
    void onFrameLoaded(AnimationSource source, int index);
    void onFrameReleased(AnimationSource source, int index);
}
