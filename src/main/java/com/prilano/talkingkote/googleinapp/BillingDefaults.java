/*
 * Holds -1, the request id returned when no real id is available.
 */
package com.prilano.talkingkote.googleinapp;

public final class BillingDefaults {
    public static long defaultRequestId = -1L;
}
