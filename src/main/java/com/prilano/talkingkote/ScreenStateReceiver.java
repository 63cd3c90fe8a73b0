/*
 * Watches screen-off and screen-on broadcasts for an activity and pauses or resumes a
 * SceneController to match. Screen off pauses the listener. Screen on resumes it only when the
 * activity has window focus; without focus, it pauses it again if resumeOnFocus is set. The
 * receiver acts only between register and unregister, and screenOn holds the state from the last
 * broadcast seen.
 */
package com.prilano.talkingkote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenStateReceiver.class.getSimpleName();
    private final Activity activity;
    private final IntentFilter screenFilter;
    private SceneController listener;
    private boolean resumeOnFocus;
    /**
     * Taken to be on until the first screen-off broadcast arrives.
     */
    private boolean screenOn = true;

    public ScreenStateReceiver(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }

        this.activity = activity;
        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;

            if (listener != null) {
                listener.pauseInteraction();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;

            if (listener != null) {
                if (activity.hasWindowFocus()) {
                    listener.resumeInteraction();
                } else {
                    // Without focus, resumeInteraction is never called here, and when
                    // resumeOnFocus is clear nothing happens at all.
                    if (resumeOnFocus) {
                        listener.pauseInteraction();
                    }
                }
            }
        }
    }

    public final void register() {
        activity.registerReceiver(this, screenFilter);
    }

    public final void unregister() {
        // Android throws when a receiver that isn't registered is unregistered; any exception is
        // swallowed, so this can be called more than once.
        try {
            activity.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
    }

    public final void setListener(SceneController actorListener) {
        this.listener = actorListener;
    }

    public final void setResumeOnFocus(boolean resumeOnFocus) {
        this.resumeOnFocus = resumeOnFocus;
    }

    public final boolean isScreenOn() {
        return screenOn;
    }
}
