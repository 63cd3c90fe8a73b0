/*
 * Runs one app-wide install of an animation archive: startDownload fetches it into the external
 * files folder, and the state, notifications and InstallListener are updated as it moves through
 * downloading and unpacking. InstallResultHandler and UnzipTask use its package-private fields and
 * static helpers directly. Notification id 1 is the progress notice, 2 the completion notice and 3
 * the error notice. Get the object through getInstance, then set a listener and call
 * startDownload.
 */
package com.prilano.talkingkote.install;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.TalkingKoteActivity;

import java.io.File;

public class InstallManager {
    final static String logTag = InstallManager.class.getSimpleName();
    InstallState state = InstallState.IDLE;
    private static InstallManager instance;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * When the progress notice first appeared; -1 means none is showing, and
     * cancelProgressNotification puts it back to -1.
     */
    long startTime = -1;
    private final String animationUrl;
    private DownloadCallback callback = new DownloadCallback(this);
    InstallListener listener;
    InstallResultHandler resultHandler = new InstallResultHandler(this);
    Context context;
    NotificationManager notificationManager;
    AnimationDownloader downloader;
    UnzipTask unzipTask;

    /**
     * Posts or replaces notice 1; the first call after a cancel stamps startTime so later updates
     * keep one timestamp. Only DOWNLOADING gets the downloading text; any other state shows the
     * unpacking text.
     */
    static void showProgressNotification(InstallManager manager, int progress, InstallState state) {
        if (manager.startTime == -1) {
            manager.startTime = System.currentTimeMillis();
        }
        Intent intent = new Intent(manager.context, TalkingKoteActivity.class);
        ProgressNotification notification = ProgressNotification.create(PendingIntent.getActivity(manager.context, 0, intent, 0), progress,
                state == InstallState.DOWNLOADING ? manager.context.getString(R.string.installation_progress_downloading)
                        : manager.context.getString(R.string.installation_progress_unpacking),
                String.format("%d%%", progress), manager.startTime);
        manager.notificationManager.notify(1, notification);
    }

    static AnimationDownloader clearDownloader(InstallManager manager) {
        manager.downloader = null;
        return null;
    }

    static void cancelProgressNotification(InstallManager manager) {
        manager.startTime = -1;
        manager.notificationManager.cancel(1);
    }

    /**
     * Uses id 3, apart from progress and completion, so each notice can be shown or cleared on its
     * own; tapping it opens TalkingKoteActivity.
     */
    static void showErrorNotification(InstallManager manager) {
        Notification notification = new Notification(R.drawable.notification_icon,
                manager.context.getString(R.string.installation_error_ticker),
                System.currentTimeMillis());
        notification.setLatestEventInfo(manager.context,
                manager.context.getString(R.string.installation_error_title),
                manager.context.getString(R.string.installation_error_text),
                manager.createContentIntent());
        manager.notificationManager.notify(3, notification);
    }

    static void showCompleteNotification(InstallManager manager) {
        Notification notification = new Notification(R.drawable.notification_icon,
                manager.context.getString(R.string.installation_complete_ticker),
                System.currentTimeMillis());
        notification.setLatestEventInfo(manager.context,
                manager.context.getString(R.string.installation_complete_title),
                manager.context.getString(R.string.installation_complete_text),
                manager.createContentIntent());
        manager.notificationManager.notify(2, notification);
    }

    /**
     * Lazily builds the shared instance under the class lock; later calls ignore their context and
     * return the first one.
     */
    public static synchronized InstallManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstallManager(context);
        }
        return instance;
    }

    private InstallManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to a
        // caller's Activity.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        animationUrl = context.getString(R.string.animation_url_string);
    }

    /**
     * Targets animations.zip in the external files folder, the same path isDownloaded checks and
     * InstallResultHandler deletes after a successful unpack.
     */
    public final void startDownload() {
        downloader = new AnimationDownloader(screenHeight);
        downloader.download(animationUrl, new File(context.getExternalFilesDir(null), "animations.zip").getAbsolutePath(), callback);
        state = InstallState.DOWNLOADING;
        unzipTask = null;

    }

    public final void cancelDownload() {
        if (downloader != null) downloader.cancelDownload();
        // cancel(false) does not interrupt the worker thread; the task stops at its next per-entry
        // cancellation check.
        if (unzipTask != null) unzipTask.cancel(false);
    }

    public final void setListener(InstallListener listener) {
        this.listener = listener;
    }

    public final InstallState getState() {
        return state;
    }

    /**
     * Leaves any progress notice in place; only the completion and error notices are removed.
     */
    public final void reset() {
        state = InstallState.IDLE;
        notificationManager.cancel(2);
        notificationManager.cancel(3);
    }

    public final boolean isDownloaded() {
        return new File(context.getExternalFilesDir(null), "animations.zip").exists();
    }

    final PendingIntent createContentIntent() {
        Intent intent = new Intent(context, TalkingKoteActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }


}
