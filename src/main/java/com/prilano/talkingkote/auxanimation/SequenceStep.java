package com.prilano.talkingkote.auxanimation;

/**
 * Performs a single step of a sequence.
 */
final class SequenceStep implements Runnable {

    private SequenceAnimation sequence;

    SequenceStep(SequenceAnimation seq) {
        sequence = seq;
    }

    @Override
    public final void run() {
        // Runs on the handler's thread and advances the owning sequence.
        sequence.playNextStep();
    }
}
