package com.prilano.audio;

/**
 * Implementations will be called by the audio recording task.
 */
public interface RecorderListener {

	/**
	 * Called when speech is detected and recording of a phrase begins.
	 */
	void onSpeechStart();
	
	/**
	 * Voice record ended, pass true if we have audio and false otherwise.
	 * 
	 * @param hasData the has data
	 */
	void onSpeechEnded(boolean hasData);
	
	/**
	 * Called when noise characteristics measurement is finished.
	 */
	void onNoiseMeasured();
	
	/**
	 * Record error.
	 */
	void onRecordError();

}
