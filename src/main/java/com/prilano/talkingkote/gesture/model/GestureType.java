package com.prilano.talkingkote.gesture.model;

/**
 * Keys of the sound map; toString gives the lowercase label instead of the constant name.
 */
public enum GestureType {

	TOUCH("touch"),
	TICKLE("tickle"),
	ROTATE("rotate"),
	SWIPE_RIGHT("swipe_right"),
	SWIPE_LEFT("swipe_left"),
	SWIPE_DOWN("swipe_down");
	
	private String label;
	
	private GestureType(String label) {
		this.label = label;
	}
	
	/**
	 * Returns a {@link String} representation of this object; its value
	 * is the simple label for this gesture type.
	 *
	 * @return {@link #label} value
	 */
	@Override
	public final String toString() {
		return label;
	}
	
}
