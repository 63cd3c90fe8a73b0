/*
 * Three operation outcomes, each carrying the display text returned by getText.
 */
package com.prilano.talkingkote.statistics;

public enum ResultCode {
    OK ("OK"), CANCEL("Cancel"), ERROR("Error");
    private String text;

    ResultCode(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
