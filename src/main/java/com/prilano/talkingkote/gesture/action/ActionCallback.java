package com.prilano.talkingkote.gesture.action;

/**
 * Lets an action release its owner; GestureHandler clears its current action here.
 */
public interface ActionCallback {

	/** 
	 * Called by an action when it has finished
	 * */
	void onFinished();
	
}
