/*
 * Ways a product can be paid for, each with the integer code AppPreferences stores; NONE's -1 is
 * the code read back when nothing is stored.
 */
package com.prilano.talkingkote.products;

public enum PaymentSource {

    NONE(-1),
    GOOGLE(1),
    GET_JAR(2),
    SOCIAL_NETWORK_FEEDBACK(3),
    GOOGLE_PLAY_FEEDBACK(4);
    
    private int code;

    private PaymentSource(int i) {
        code = i;
    }
    
    public final int getCode() {
        return code;
    }
    
    /**
     * Any code other than the five listed throws IllegalArgumentException.
     */
    public static final PaymentSource fromCode(int i) {
        for (PaymentSource v : PaymentSource.values()) {
            if (v.code == i) {
                return v;
            }
        }
        throw new IllegalArgumentException("unknown value " + i);
    }
    
}
