/*
 * Names three feed kinds, each with a label equal to its constant name; fromLabel matches labels
 * case-sensitively and throws on any other value.
 */
package com.prilano.feed;

public enum FeedType {
	TOP("TOP"), NEW("NEW"), FAVORITES("FAVORITES");

	private String label;
	
	private FeedType(String label) {
		this.label = label;
	}	
	
	public static FeedType fromLabel(String feedLabel) {
		for (FeedType other : values()) {
			if (other.label.equals(feedLabel))
				return other;
		}

		throw new IllegalArgumentException("unknown value " + feedLabel);
	}
	
	public final String getLabel() {
		return label;
	}
}
