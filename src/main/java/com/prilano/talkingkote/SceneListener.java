/*
 * Receives onSceneStarted after noise measuring and onSceneStopped on a recording error.
 */
package com.prilano.talkingkote;

public interface SceneListener {
	void onSceneStarted();

	void onSceneStopped();
}
