/*
 * Callbacks through which the installer reports progress, its final result and errors.
 */
package com.prilano.talkingkote.install;

public interface InstallListener {

    void onResult(boolean success);
    void onProgress(InstallState state, int progress);
    void onError();

}
