/*
 * Event kinds paired with fixed numeric codes.
 */
package com.prilano.talkingkote.statistics;

enum EventType {
    START(1), EVENT(3), REFERRER_EVENT(4), STOP(100), TRANSACTION(5);
    private int value;

    EventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    /**
     * Linear search by code; fromValue(100) gives STOP, and a code such as 2 with no constant
     * throws IllegalArgumentException.
     */
    public static EventType fromValue(int value){
        for(EventType type : values()){
            if(type.value == value) return type;
        }
        throw new IllegalArgumentException("unknown value " + value);
    }
}
