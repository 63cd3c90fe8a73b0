/*
 * Steps through a list of animation codes on a timer. Each step enqueues the next code and
 * schedules the following step 3 seconds later; the final code is spoken and marks the animation
 * finished. For the codes [a, b, c], a is enqueued at start, b after 3 s, and c is spoken after 6
 * s.
 */
package com.prilano.talkingkote.auxanimation;

import android.os.Handler;

import com.prilano.talkingkote.animation.PlaybackHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * Plays sequence of pre-defined animation codes with a delay between steps.
 */

public class SequenceAnimation implements Animation {

    static final String logTag = SequenceAnimation.class.getSimpleName();

    /**
     * Animation codes still to be played
     */
    LinkedList<String> pendingCodes;
    private Runnable stepRunnable = new SequenceStep(this);
    private boolean finished;
    private Handler handler;
    private PlaybackHandler animationEngine;

    /**
     * @param animationEngine   the engine of displaying an animation
     * @param animationCodes        {@link #pendingCodes}
     */
    public SequenceAnimation(PlaybackHandler animationEngine,
                             List<String> animationCodes) {
        if (animationEngine == null) {
            throw new IllegalArgumentException("animationEngine null");
        }
        this.animationEngine = animationEngine;
        if (animationCodes == null || animationCodes.size() == 0) {
            throw new IllegalArgumentException("animationCodes can't be null or empty");
        }
        pendingCodes = new LinkedList<String>(animationCodes);
    }

    @Override
    public final void start() {
        // The no-argument Handler binds to the calling thread's Looper, so start() must run on a
        // thread that has one, and later steps run on that thread.
        handler = new Handler();
        playNextStep();
    }

    @Override
    public final boolean containsCode(String code) {
        return pendingCodes.contains(code);
    }

    /**
     * Plays a single step of a sequence.
     *
     * @see com.prilano.talkingkote.auxanimation.SequenceStep
     */
    final void playNextStep() {
        // With one code left, it is spoken instead of enqueued and no further step is scheduled.
        if (pendingCodes.size() == 1) {
            String lastAnimation = pendingCodes.removeFirst();
            animationEngine.speak(lastAnimation);
            finished = true;
        } else {
            animationEngine.enqueue(pendingCodes.removeFirst(), true);
            handler.postDelayed(stepRunnable, 3000L);
        }
    }

    @Override
    public final boolean isFinished() {
        return finished;
    }

    @Override
    public final void stop() {
        // Cancels the pending step only; the unplayed codes stay in pendingCodes, so containsCode
        // still reports them.
        handler.removeCallbacks(stepRunnable);
    }

}
