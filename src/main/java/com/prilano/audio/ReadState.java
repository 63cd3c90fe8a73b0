package com.prilano.audio;

/**
 * Describes state of reading PCM audio from AudioRecord.
 */
enum ReadState {

	/** inactive. */
	IDLE,

	/** Audio is being read for noise measuring. */
	MEASURING_NOISE,
	
	/** We're in voice detecting state. */
	VAD;

}
