/*
 * Codes for messages posted to SceneController's handler; fromCode finds the matching constant by
 * linear search and returns null for an unknown code.
 */
package com.prilano.talkingkote;

enum SceneEvent {
	START_RECORDER(1), STOP_ANY_AUDIO_OPERATION(2), START_PLAYER(3), STOP_RECORDER(4), PLAYBACK_FINISHED(
			5), START_LISTENING(6), START_ANIMATION(7), PAUSE(8), RESUME(9), NOISE_MEASURING_FINISHED(
			10), DESTROY(11);
	private int code;

	SceneEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static SceneEvent fromCode(int eventCode) {
		for (SceneEvent action : values()) {
			if (action.code == eventCode) {
				return action;
			}
		}
		return null;
	}
}
