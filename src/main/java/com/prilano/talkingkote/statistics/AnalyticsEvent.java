/*
 * Holds one analytics event: category, event name, optional action and label, and a map of extra
 * parameters.
 */
package com.prilano.talkingkote.statistics;

import com.common.util.Utility;

import java.util.Map;

final class AnalyticsEvent {
    private String category;
    private String event;
    private String action;
    private String label;
    private Map<String, String> params;

    /**
     * Category and event must be non-empty and the map non-null, otherwise
     * IllegalArgumentException; action and label may be null. The map reference is stored as
     * given, so later changes by the caller show through getParams.
     */
    public AnalyticsEvent(String category, String event, Map<String, String> dictionary, String action, String label) {
        if (Utility.isNullOrEmpty(category)) throw new IllegalArgumentException("category can't be empty or null");
        if (Utility.isNullOrEmpty(event)) throw new IllegalArgumentException("event can't be empty or null");
        if (dictionary == null) throw new IllegalArgumentException("params can't be null");
        this.category = category;
        this.event = event;
        this.params = dictionary;
        this.action = action;
        this.label = label;
    }

    /**
     * The event name has no getter and appears only in this text.
     */
    @Override
    public final String toString() {
        return String.format("cat=%s, event=%s, action=%s, label=%s, params=%s", category, event, action, label, params);
    }

    public final Map<String, String> getParams() {
        return params;
    }

    public final String getCategory() {
        return category;
    }

    public final String getAction() {
        return action;
    }

    public final String getLabel() {
        return label;
    }
}
