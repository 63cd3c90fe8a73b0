package com.prilano.animation;

import com.prilano.talkingkote.SceneController;
import com.prilano.talkingkote.animation.AnimationSource;
import com.prilano.talkingkote.animation.FrameListener;
import com.prilano.talkingkote.auxanimation.AuxAnimationController;
import com.prilano.talkingkote.video.log.FramesLog;
import com.prilano.talkingkote.video.log.FramesSet;
import com.prilano.talkingkote.video.log.VideoFragment;

import java.util.LinkedList;

/**
 * Listens for animation frame events and logs them in the {@link FramesLog} object.
 */
public class AnimationLogger implements FrameListener {
	
	/**
	 * Both controllers are required because the frame callbacks use them without null checks; a
	 * null one fails construction with IllegalArgumentException.
	 */
	public static final String TAG = AnimationLogger.class.getSimpleName();
	
	private volatile boolean speaking = false;
	private SceneController sceneController;
	private FramesLog framesLog;
	private String currentAnimationName;
	private AuxAnimationController auxAnimationButtonsController;
	private String activeSoundAnimationName;

	/**
	 * Creates an animation logger with an empty FramesLog object.
	 * @param base Currently not used.
	 */
	public AnimationLogger(SceneController sceneMgr, AuxAnimationController auxMgr, AnimationLogBase base) {
		if (sceneMgr == null) {
			throw new IllegalArgumentException("sceneController can't be null");
		}
		this.framesLog = new FramesLog();
		this.sceneController = sceneMgr;
		if (auxMgr == null) {
			throw new IllegalArgumentException("auxAnimationButtonsController can't be null");
		}
		this.auxAnimationButtonsController = auxMgr;
	}

	/**
	 * Logs the frames of an animation together with its sound.
	 */
	@Override
	public final void onFrameLoaded(AnimationSource anim, int sound) {
		// Only frames of the animation last seen by onFrameReleased can extend the current
		// fragment; before the first release the name is null, so every frame starts a new
		// fragment.
		if (currentAnimationName != null && currentAnimationName.equals(anim.getAnimationName())) {
			
			String sample = sceneController.getLastSampleFilePath();
			
			// Verify the last video fragment and this new one are of the same animations group
			VideoFragment lastFrag = framesLog.getLastFragment();
			if (lastFrag != null) {
				// The last fragment is expected to hold at least one frames set.
				FramesSet lastFrameSet = (FramesSet) lastFrag.getFramesSets().getLast();
				if (lastFrameSet.getAnimationList().getAnimationName().equals(anim.getAnimationName())) {
					// Save the next set of frames in the last fragment
					framesLog.logAnimation(anim, sound, FramesLog.LogMode.APPEND, false);
					framesLog.logSound(sample, false);
					logFrameCount();
					return;
				}
			}
		}
		// Save the animation as a new fragment
		if (!auxAnimationButtonsController.isPlaying() || anim.getFilePath() != null) {
			// Cleared so that a later aux sound starts its own fragment instead of appending to an
			// old one.
			activeSoundAnimationName = null;
			framesLog.logAnimation(anim, sound, false);
			framesLog.logSound(anim.getFilePath(), false);
			logFrameCount();
		} else {
			// Use a sound, corresponding to the given animation
			if (activeSoundAnimationName != null && activeSoundAnimationName.equals(auxAnimationButtonsController
					.getCurrentSoundPath())) {
				// We are continuing the sound
				framesLog.logAnimation(anim, sound, FramesLog.LogMode.APPEND, false);
				framesLog.logSound(activeSoundAnimationName, false);
			} else if (auxAnimationButtonsController.containsCode(anim.getAnimationName())) {
				// Start new sound
				activeSoundAnimationName = auxAnimationButtonsController.getCurrentSoundPath();
				framesLog.logAnimation(anim, sound, false);
				framesLog.logSound(activeSoundAnimationName, false);
			}
			logFrameCount();
		}
	}

	public final LinkedList<VideoFragment> getVideoFragments() {
		return framesLog.getVideoFragments();
	}

	private void logFrameCount() {
		framesLog.getFramesCount();
	}

	/**
	 * Logs a part of an animation corresponding to the last sample file of the scene
	 * and marks the log as speaking when a new fragment is started.
	 */
	@Override
	public final void onFrameReleased(AnimationSource anim, int sample) {
		// The sound comes from the scene controller's last sample, not from the animation's file
		// path.
		String sound = sceneController.getLastSampleFilePath();
		
		// Verify the last video fragment and this new one are of the same animations group
		VideoFragment lastFrag = framesLog.getLastFragment();
		// Set before the fragment check so that onFrameLoaded can extend whatever fragment this
		// call logs.
		currentAnimationName = anim.getAnimationName();
		if (lastFrag != null) {
			FramesSet lastFrameSet = (FramesSet) lastFrag.getFramesSets().getLast();
			if (lastFrameSet.getAnimationList().getAnimationName().equals(anim.getAnimationName())) {
				// Save the next set of frames in the last fragment
				framesLog.logAnimation(anim, sample, FramesLog.LogMode.SPEEKING, false);
				framesLog.logSound(sound, false);
				logFrameCount();
				return;
			}
		}
		
		// Save the animation as a new fragment
		framesLog.logAnimation(anim, sample, FramesLog.LogMode.NORMAL, false);
		framesLog.logSound(sound, false);
		// The speaking flag is set only when a new fragment is started.
		framesLog.setSpeaking(true);
		logFrameCount();
	}

}
