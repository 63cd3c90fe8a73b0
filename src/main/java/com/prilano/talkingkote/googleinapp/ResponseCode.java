/*
 * Billing response codes indexed by ordinal; index 0 is RESULT_OK, so reordering would change how
 * every code is read.
 */
package com.prilano.talkingkote.googleinapp;

public enum ResponseCode {
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Out-of-range indexes, such as -1 or 7, become RESULT_ERROR.
     */
    public static ResponseCode fromIndex(int ordinal) {
        ResponseCode[] values = values();
        if ((ordinal < 0) || (ordinal >= values.length)) {
            return RESULT_ERROR;
        }
        return values[ordinal];
    }
}
