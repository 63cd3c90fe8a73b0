/*
 * Reacts to the transfer broadcast by starting CompatibilityService, which copies purchase state
 * into the other package's product provider. Outside debuggable builds it starts the service only
 * until AppPreferences records the transfer as done. The service's completion broadcast also
 * arrives here but is ignored.
 */
package com.prilano.talkingkote.compatibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.log.AppInfo;

/**
 * For backward compatibility with previous versions of TalkingKote
 */
public class CompatibilityReceiver extends BroadcastReceiver {
    public static final String ACTION_TRANSFER_DATA_TO_NEW_VERSION = "com.prilano.talkingkote.compatibility.ACTION_TRANSFER_DATA_TO_NEW_VERSION";
    public static final String ACTION_DATA_TO_NEW_VERSION_TRANSFERRED = "com.prilano.talkingkote.compatibility.ACTION_DATA_TO_NEW_VERSION_TRANSFERRED";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_TRANSFER_DATA_TO_NEW_VERSION.equalsIgnoreCase(action)) {
            AppPreferences settings = new AppPreferences(context);
            boolean isDebuggable = new AppInfo(context).isDebuggable();
            // Debuggable builds bypass the done flag, so every transfer broadcast reruns the
            // service there.
            if (isDebuggable || !settings.isDataTransferPerformed()) {
                Intent compatIntent = CompatibilityService.createIntent(context);
                context.startService(compatIntent);
            }
        }
        else if (ACTION_DATA_TO_NEW_VERSION_TRANSFERRED.equalsIgnoreCase(action)) {
            // nothing to do
        }
    }
}
