package com.prilano.audio;

/**
 * Internal states of audio voice recording.
 */
enum RecordState
{
	/**
	 * We are recording a phrase said by the user.
	 */
	RECORDING,
	/**
	 * We are looking for a beginning of the phrase.
	 */
	VAD,
	/**
	 * Recording is stopped
	 */
	IDLE,
	/**
	 * Recording is paused
	 */
	PAUSED;
}
