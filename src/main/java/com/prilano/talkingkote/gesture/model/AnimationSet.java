/*
 * Maps keys to animation names for one gesture type and keeps a separate reverse map. Both maps
 * start empty, and a put with an existing key replaces the stored value.
 */
package com.prilano.talkingkote.gesture.model;

import java.util.HashMap;
import java.util.Map;

public final class AnimationSet {

	private GestureType gestureType;
	
	private Map<String, String> animations;
	
	private Map<String, String> reverseAnimations;
	
	public AnimationSet() {
		animations = new HashMap<String, String>();
		reverseAnimations = new HashMap<String, String>();
	}

	public final GestureType getGestureType() {
		return gestureType;
	}

	public final void setGestureType(GestureType gestureType) {
		this.gestureType = gestureType;
	}
	
	public final void putAnimation(String name, String code) {
		animations.put(name, code);
	}
	
	public final void putReverseAnimation(String name, String code) {
		reverseAnimations.put(name, code);
	}
	
	/**
	 * The argument is looked up as the key given as name to putAnimation; an unknown key returns
	 * null.
	 */
	public final String getAnimation(String code) {
		return animations.get(code);
	}
}
