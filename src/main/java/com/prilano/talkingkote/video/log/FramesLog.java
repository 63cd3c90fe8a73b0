/*
 * Records which animation frames were shown as a list of VideoFragment objects, each holding runs
 * of frames (FramesSet), an optional sound path and a speaking flag. logAnimation either extends
 * the newest fragment or starts a new one, depending on the LogMode. logSound and setSpeaking only
 * change the newest fragment, so they must follow the logAnimation call for the fragment they
 * describe. getFramesCount totals the frames across all fragments.
 */
package com.prilano.talkingkote.video.log;

import com.prilano.animation.AnimationLogger;
import com.prilano.talkingkote.animation.AnimationSource;

import java.util.LinkedList;

public class FramesLog {
	private static final String TAG = AnimationLogger.TAG;
	
	/**
	 * With an existing fragment, APPEND and SPEEKING reuse it, NORMAL reuses it only when its last
	 * frame set can be extended, and FORCE_CREATE always starts a new one.
	 */
	public static enum LogMode {
		NORMAL,
		APPEND,
		SPEEKING,
		FORCE_CREATE // create new VideoFragment in normal log mode
	}

	private LinkedList<VideoFragment> mFragments = new LinkedList<VideoFragment>();

	public void logSound(String audioPath, boolean toLog) {
		if (!mFragments.isEmpty()) {
			VideoFragment videoFragment = mFragments.getLast();
			// Only the first sound logged for a fragment is kept. When no fragment exists yet, the
			// sound is dropped.
			if (videoFragment.getSoundPath() == null) {
				videoFragment.setSoundPath(audioPath);
			}
		}
	}

    public void setSpeaking(boolean isSpeaking) {
        if (!mFragments.isEmpty()) {
            mFragments.getLast().setSpeaking(isSpeaking);
        }
    }

	/**
     * @param keepPrevious earlier fragments are kept when a new VideoFragment is started
     */
    public void logAnimation(AnimationSource animationList, int frameIndex, LogMode mode, boolean keepPrevious) {
        // A null source or an index above the source's frame count is ignored, but an index equal
        // to getFrameCount is still accepted.
        if (animationList != null && animationList.getFrameCount() >= frameIndex) {
            VideoFragment currentFragment;
            if (mFragments.isEmpty()) {
                currentFragment = null;
            } else {
                currentFragment = mFragments.getLast();
            }

            if (currentFragment != null) {
                switch (mode) {
                    case APPEND:
                        break;
                    // SPEEKING appends straight into the current fragment and returns, so it never
                    // clears or adds fragments, even when keepPrevious is false.
                    case SPEEKING:
                        currentFragment.appendFramesSet(animationList, frameIndex);
                        return;
                    // NORMAL falls through to FORCE_CREATE when the last set can't be extended,
                    // e.g. a different animation or an index not after its finish. getLast is safe
                    // here because every fragment gets a set when it is created below.
                    case NORMAL:
                        if (currentFragment.getFramesSets().getLast().canBeAppendedBy(animationList, frameIndex)) {
                            break;
                        }
                    case FORCE_CREATE:
                        currentFragment = null;
                        break;
                    default:
                        currentFragment = null;
                        break;
                }
            }

            // Reached for an empty log, for FORCE_CREATE, or when NORMAL can't extend. Without
            // keepPrevious the log is left holding only this new fragment.
            if (currentFragment == null) {
                currentFragment = new VideoFragment();
                if (!keepPrevious) {
                	mFragments.clear();
                }
                mFragments.add(currentFragment);
            }
            currentFragment.appendFramesSet(animationList, frameIndex);
        }
    }

    public VideoFragment getLastFragment() {
        return mFragments.isEmpty() ? null : mFragments.getLast();
    }

    public void logAnimation(AnimationSource animationList, int frameIndex, boolean keepPrevious) {
	    logAnimation(animationList, frameIndex, LogMode.NORMAL, keepPrevious);
    }

    public void clear() {
        mFragments.clear();
    }

    public void dump() {
        // Walks all fragments and their frame sets; the output itself is not logged
        for (VideoFragment fragment : mFragments) {
            for (FramesSet framesSet : fragment.getFramesSets()) {
                framesSet.dump();
            }
        }
    }

    /**
     * Returns the live list, so a caller that changes it changes the log.
     */
    public LinkedList<VideoFragment> getVideoFragments() {
        return mFragments;
    }

    public int getFramesCount() {
        int count = 0;
        if (mFragments != null) {
            for (VideoFragment fragment : mFragments) {
                int fragmentFramesCount = fragment.getFramesCount();
                // Speaking fragments count half their frames using integer division, so 7 frames
                // count as 3.
                if (fragment.isSpeaking()) fragmentFramesCount /= 2;
                count += fragmentFramesCount;
            }
        }

        return count;
    }
}
