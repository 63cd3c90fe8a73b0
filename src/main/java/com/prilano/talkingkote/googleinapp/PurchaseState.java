/*
 * Purchase outcomes indexed by ordinal, so the order of the constants fixes the meaning of each
 * incoming number.
 */
package com.prilano.talkingkote.googleinapp;

public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    /**
     * Out-of-range indexes map to CANCELED; for example, -1 or 3 both give CANCELED.
     */
    public static PurchaseState fromIndex(int ordinal) {
        PurchaseState[] states = values();
        if ((ordinal < 0) || (ordinal >= states.length)) {
            return CANCELED;
        }
        return states[ordinal];
    }
}
