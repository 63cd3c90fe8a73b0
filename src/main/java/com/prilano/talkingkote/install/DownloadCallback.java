/*
 * Forwards AnimationDownloader events to the InstallManager it was created with. It updates the
 * progress notification and passes progress and errors on to the installer's listener. It also
 * sets installer.state: UNPACKING after success, once an UnzipTask has been started on the
 * archive; IDLE after cancellation; and ERROR after failure.
 */
package com.prilano.talkingkote.install;

import java.io.File;

/**
 * Forwarder class
 */
public final class DownloadCallback {

  final InstallManager installer;

  DownloadCallback(final InstallManager i) {
    installer = i;
  }

  /**
   * Download progress updated
   * @param percent amount
   */
  public final void onProgress(final int percent) {
    InstallManager.showProgressNotification(installer, percent, InstallState.DOWNLOADING);
    if(installer.listener != null) {
      installer.listener.onProgress(InstallState.DOWNLOADING, percent);
    }
  }

  /**
   * Download failed
   */
  public final void onError() {
    if(installer.listener != null) {
      // The listener is told before state becomes ERROR, so a listener that reads installer.state
      // during this call still sees the previous value.
      installer.listener.onError();
    }
    InstallManager.cancelProgressNotification(installer);
    InstallManager.showErrorNotification(installer);
    installer.unzipTask = null;
    InstallManager.clearDownloader(installer);
    installer.state = InstallState.ERROR;
  }

  /**
   * Either download finished successfully or was interrupted
   * @param cancelled whether download from the listener was canceled
   */
  public final void onFinished(final boolean cancelled) {
    InstallManager.clearDownloader(installer);

    if(!cancelled) {
      InstallManager.clearDownloader(installer);
      installer.unzipTask = new UnzipTask();
      installer.unzipTask.start(
          new File(installer.context.getExternalFilesDir(null), "animations.zip"),
          installer.context.getExternalFilesDir(null), installer.resultHandler);
      installer.state = InstallState.UNPACKING;
    } else {
      InstallManager.cancelProgressNotification(installer);
      installer.state = InstallState.IDLE;
    }
  }

}
