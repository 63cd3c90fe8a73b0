/*
 * Receives each status change from AudioPlayer; info may be null.
 */
package com.prilano.talkingkote.sound;

public interface StatusListener {
    void onStatusChanged(PlayerStatus status, String info);
}
