package com.prilano.animation;

/**
 * Base type of the data that can be passed to the AnimationLogger constructor.
 */
public abstract class AnimationLogBase {

}
