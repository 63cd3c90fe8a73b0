/*
 * Describes one run of frames from a single AnimationSource as an inclusive start and finish
 * index. A set starts with start equal to finish, and VideoFragment grows it by moving the finish
 * forward while canBeAppendedBy accepts the next frame.
 */
package com.prilano.talkingkote.video.log;

import com.prilano.talkingkote.animation.AnimationSource;

public class FramesSet {
    private AnimationSource mAnimationList;
    private int mStartFrameIndex;
    private int mFinishFrameIndex;

    public FramesSet(AnimationSource animationList, int frameIndex) {
        mAnimationList = animationList;
        mStartFrameIndex = frameIndex;
        mFinishFrameIndex = frameIndex;
    }

    public void setFinishFrameIndex(int finishFrameIndex) {
        mFinishFrameIndex = finishFrameIndex;
    }

    public String getPathFormat() {
        return mAnimationList.getFramePattern();
    }

    public int getStartFrameIndex() {
        return mStartFrameIndex;
    }

    public int getFinishFrameIndex() {
        return mFinishFrameIndex;
    }

    public int getFullAnimationFramesCount() {
        int count = mAnimationList.getFrameCount();
        return count;
    }

    /**
     * Both the animation name and the name must match, and the index must lie after the finish.
     * Gaps are allowed, so a set 3..5 given frame 9 becomes 3..9 and counts 7 frames.
     */
    public boolean canBeAppendedBy(AnimationSource animationList, int frameIndex) {
        return this.mAnimationList.getAnimationName().equals(animationList.getAnimationName()) &&
               this.mAnimationList.getName().equals(animationList.getName()) &&
               (this.mFinishFrameIndex < frameIndex);
    }

    public AnimationSource getAnimationList() {
        return mAnimationList;
    }

    /**
     * Only builds the text and returns it. Nothing is logged here.
     */
    public String dump() {
        return String.format("Animation list: [%s], start [%d], finish [%d]",
                mAnimationList.getFramePattern(), mStartFrameIndex, mFinishFrameIndex);
    }

}
