package com.prilano.audio;

/**
 * Custom exception class that indicates unrecoverable audio error.
 */
public final class AudioException extends Exception {

	/**
	 * Instantiates a new audio exception.
	 * 
	 * @param message the message to associate with this exception.
	 */
	public AudioException(String message) {
		// Only a message is kept; no cause is attached.
		super(message);
	}

}
