/*
 * Phases of the animation install, from idle through downloading and unpacking to error.
 */
package com.prilano.talkingkote.install;

public enum InstallState {
    IDLE, DOWNLOADING, UNPACKING, ERROR

}
