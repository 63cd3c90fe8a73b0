/*
 * Ends an unpack run: on success it swaps the progress notice for the completion notice, deletes
 * the downloaded animations.zip and reports true to the listener; on cancellation it only removes
 * the progress notice and reports false. Either way the manager drops its unzip task and returns
 * to IDLE.
 */
package com.prilano.talkingkote.install;

import android.util.Log;

import com.prilano.talkingkote.BuildConfig;

import java.io.File;

public final class InstallResultHandler {
    final InstallManager owner;

    InstallResultHandler(InstallManager owner) {
        this.owner = owner;
    }

    public final void finish(boolean installationCanceled) {
        if (BuildConfig.DEBUG) Log.d(InstallManager.logTag, "Installation Complete");
        if (!installationCanceled) {
            InstallManager.cancelProgressNotification(owner);
            InstallManager.showCompleteNotification(owner);
            new File(owner.context.getExternalFilesDir(null), "animations.zip").delete();
            if (owner.listener != null) owner.listener.onResult(true);
            if (BuildConfig.DEBUG) Log.d(InstallManager.logTag, "Deleted source.zip");
        } else {
            InstallManager.cancelProgressNotification(owner);
            if (BuildConfig.DEBUG) Log.d(InstallManager.logTag, "Installation CANCELED");
            if (owner.listener != null) owner.listener.onResult(false);
        }
        owner.unzipTask = null;
        owner.state = InstallState.IDLE;
    }
}
