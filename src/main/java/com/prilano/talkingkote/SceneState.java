/*
 * Gates SceneController's START_RECORDER handling: IDLE makes that event a no-op.
 */
package com.prilano.talkingkote;

enum SceneState {
	RECORDING,
	IDLE;
}
