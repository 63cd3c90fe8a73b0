/*
 * Holds one segment of the recorded video: an ordered list of frame runs, an optional sound path
 * and a speaking flag. appendFramesSet either extends the last run or starts a new one, and the
 * counting methods sum over all runs.
 */
package com.prilano.talkingkote.video.log;

import com.prilano.talkingkote.animation.AnimationSource;

import java.util.LinkedList;

public class VideoFragment {
    /**
     * Null until a sound is logged, and FramesLog only sets it while it is still null.
     */
    private String mSoundPath;
    private LinkedList<FramesSet> mFramesSets = new LinkedList<FramesSet>();
    private boolean mIsSpeaking;

    public void setSoundPath(String soundPath) {
        this.mSoundPath = soundPath;
    }

    public String getSoundPath() {
        return mSoundPath;
    }

    public LinkedList<FramesSet> getFramesSets() {
        return mFramesSets;
    }

    public FramesSet[] getFramesSetsArray() {
        return mFramesSets.toArray(new FramesSet[0]);
    }

    public int getStartFrameIndex() {
        // Returns 0 when there are no runs, otherwise the start of the first run.
        return mFramesSets.isEmpty() ? 0 : mFramesSets.getFirst().getStartFrameIndex();
    }

    public int getFramesCount() {
        int length = 0;
        for (FramesSet set : mFramesSets) {
            // Ranges are inclusive, so a run 3..5 counts 3 frames.
            length += set.getFinishFrameIndex() - set.getStartFrameIndex() + 1;
        }
        return length;
    }

    public int getFullAnimationFramesCount() {
        int length = 0;
        for (FramesSet set : mFramesSets) {
            // Adds each run's whole animation length, so two runs from the same 10-frame source
            // count 20.
            length += set.getFullAnimationFramesCount();
        }
        return length;
    }

    public void appendFramesSet(AnimationSource animationList, int frameIndex) {
        FramesSet framesSet;
        if (!mFramesSets.isEmpty()) {
            framesSet = mFramesSets.getLast();
            // Runs of the animation named "speaking" are never extended, so each speaking frame
            // starts its own run even with the same source.
            if (framesSet.canBeAppendedBy(animationList, frameIndex)
	                && !animationList.getAnimationName().equals("speaking")) {
                // frames set can be appended if speaks frames are not used
            } else {
                framesSet = null;
            }
        } else {
            framesSet = null;
        }

        if (framesSet == null) {
            framesSet = new FramesSet(animationList, frameIndex);
            mFramesSets.add(framesSet);
        }
        // A new run ends up with start and finish both at frameIndex, while an extended run only
        // moves its finish.
        framesSet.setFinishFrameIndex(frameIndex);
    }

    public void setSpeaking(boolean isSpeaking) {
        mIsSpeaking = isSpeaking;
    }

    public boolean isSpeaking() {
        return mIsSpeaking;
    }
}
