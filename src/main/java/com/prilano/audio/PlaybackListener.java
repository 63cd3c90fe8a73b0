package com.prilano.audio;

/**
 * Called by player after the finished playing all data
 * or when stop() was called previously.
 * Note: onPlaybackFinished() may not be called in your activity thread
 */
public interface PlaybackListener {

	/**
	 * Playback finished.
	 */
	void onPlaybackFinished();
	
}
