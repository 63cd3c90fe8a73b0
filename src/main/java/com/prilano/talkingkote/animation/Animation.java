/*
 * Describes one animation as its sequence name plus free, looping and interruptible flags; all
 * four are set once in the constructor and only read afterwards.
 */
package com.prilano.talkingkote.animation;

import android.text.TextUtils;

public final class Animation {

    private String sequence;
    private boolean isFree;
    private boolean interruptible;
    private boolean looping;

    public Animation(String animationSequence, boolean isFree, boolean isLooping, boolean isInterruptible) {
        // Both null and empty sequences are rejected with IllegalArgumentException before any
        // field is set.
        if (TextUtils.isEmpty(animationSequence)) {
            throw new IllegalArgumentException("animationSequence can't be null");
        }
        this.isFree = isFree;
        this.sequence = animationSequence;
        this.looping = isLooping;
        this.interruptible = isInterruptible;
    }

    public final boolean isFree() {
        return this.isFree;
    }

    public final String getSequence() {
        return this.sequence;
    }

    public final boolean isLooping() {
        return this.looping;
    }

    public final boolean isInterruptible() {
        return this.interruptible;
    }

    @Override
    public final String toString() {
		// The text form shows only the sequence and the free flag; looping and interruptible are
		// left out.
		return String.format("{Animation: sequence='%s', isFree=%b}", this.sequence, this.isFree);
    }
}
