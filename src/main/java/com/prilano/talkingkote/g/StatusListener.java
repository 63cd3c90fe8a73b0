package com.prilano.talkingkote.g;

public interface StatusListener {
    void onStatusChanged(PlayerStatus status, String info);
}
