/*
 * Plays one code as an utterance and keeps no state, so it always reports finished, has nothing to
 * stop and matches no code; the controller therefore replaces it on the next tap.
 */
package com.prilano.talkingkote.auxanimation;

import com.prilano.talkingkote.animation.PlaybackHandler;

/**
 * Represents one single animation
 */
public class SingleAnimation implements Animation {

    private static final String logTag = SingleAnimation.class.getSimpleName();
    private PlaybackHandler animationEngine;
    private String code;

    public SingleAnimation(PlaybackHandler animationEngine, String sequence) {
        this.animationEngine = animationEngine;
        this.code = sequence;
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void start() {
        animationEngine.playUtterance(code);
    }

    @Override
    public final boolean containsCode(String code) {
        return false;
    }
}
