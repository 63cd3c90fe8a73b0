/*
 * Playback states reported by AudioPlayer; toString returns a lowercase label such as "playing".
 */
package com.prilano.talkingkote.sound;

public enum PlayerStatus {
    STATUS_STOPPED("stopped"), STATUS_PLAYING("playing"), STATUS_ERROR("error");
    private String label;

    PlayerStatus(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
