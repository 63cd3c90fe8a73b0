/*
 * Builds an ongoing notification whose custom RemoteViews layout shows an icon, a message, a
 * determinate progress bar and a trailing text, with an older layout chosen below Gingerbread. The
 * constructor is private, so callers build each update through create().
 */
package com.prilano.talkingkote.install;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.prilano.talkingkote.R;

/**
 * A convenience class to build a notification with an icon, message, and progress bar.
 */
class ProgressNotification extends Notification {

  /**
   * Constructs a ProgressNotification with only its icon set.
   *
   * @param contentIntent the PendingIntent fired when the notification is clicked in the drawer
   * @param when the time the notification is posted
   */
  private ProgressNotification(PendingIntent contentIntent,
                               long when) {
    // contentIntent must not be null, because its target package names the package for the
    // RemoteViews layout.
    this.contentIntent = contentIntent;
    this.when = when;
    icon = R.drawable.notification_icon;
    // Ongoing plus no-clear keeps the user from dismissing the notification, so whoever posts it
    // has to cancel it.
    flags |= (FLAG_NO_CLEAR | FLAG_ONGOING_EVENT);

    /* The RemoteViews are created for the intent's target package. */
    contentView = new RemoteViews(contentIntent.getTargetPackage(),
                                  Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ?
                                  R.layout.progress_notification :
                                  R.layout.progress_notification_2);
    // The custom content view replaces the default layout, so the icon is set in it as well as in
    // the icon field.
    contentView.setImageViewResource(R.id.icon, icon);
  }

  /**
   * Constructs a new progress notification.
   *
   * @param contentIntent the PendingIntent fired when the notification is clicked in the drawer
   * @param percent the progress of the notification, an integer from 0-100.
   * @param message the message to be contained in the notification
   * @param percents the end of progress bar, usually contains textual representation
   *                 of percents
   * @param when the time the notification is posted
   * @return the newly minted notification
   */
  public static final ProgressNotification create(PendingIntent contentIntent,
                                                  int percent,
                                                  String message,
                                                  String percents,
                                                  long when) {
    ProgressNotification n = new ProgressNotification(contentIntent, when);
    n.contentView.setBoolean(R.id.notificationProgress, "setIndeterminate", false);
    n.contentView.setViewVisibility(R.id.percents, View.VISIBLE);
    // With the maximum fixed at 100, the percent argument maps straight onto the bar; values
    // outside 0 to 100 are not clamped here.
    n.contentView.setInt(R.id.notificationProgress, "setMax", 100);
    n.contentView.setInt(R.id.notificationProgress, "setProgress", percent);
    n.contentView.setTextViewText(R.id.notificationMessage, message);
    // percents is free text shown next to the bar, for example a label such as 42%.
    n.contentView.setTextViewText(R.id.percents, percents);
    return n;
  }

}
