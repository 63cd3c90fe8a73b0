/*
 * Targets carrying the lower-case strings stored as feedback status. fromValue maps a string back
 * ignoring case, so VKONTAKTE gives VK, and it throws for unknown or null values.
 */
package com.prilano.talkingkote.feedback;

public enum FeedbackTarget {
    FACEBOOK("facebook"), VK("vkontakte"), MARKET("playmarket");

    private String value;

    FeedbackTarget(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public static final FeedbackTarget fromValue(String value) {
        for (FeedbackTarget target : values()) {
            if (target.value.equalsIgnoreCase(value)) {
                return target;
            }
        }
        throw new IllegalArgumentException("unknown value " + value);
    }
}
