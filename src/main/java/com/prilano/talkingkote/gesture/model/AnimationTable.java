/*
 * Holds a map from integer cell keys to cell codes and a map from gesture type to its animation
 * set. Both maps are stored and returned exactly as given.
 */
package com.prilano.talkingkote.gesture.model;

import java.util.Map;

public class AnimationTable {

	private Map<GestureType, AnimationSet> gestureAnimations;
	
	private Map<Integer, AnimationCode> codes;

	public final Map<GestureType, AnimationSet> getGestureAnimations() {
		return gestureAnimations;
	}

	public final void setGestureAnimations(final Map<GestureType, AnimationSet> gestureAnimations) {
		this.gestureAnimations = gestureAnimations;
	}

	public final Map<Integer, AnimationCode> getCodes() {
		return codes;
	}

	public final void setCodes(final Map<Integer, AnimationCode> codes) {
		this.codes = codes;
	}

}
