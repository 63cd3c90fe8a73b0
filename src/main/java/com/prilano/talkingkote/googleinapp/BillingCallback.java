/*
 * Abstract base that links billing events to an Activity and a Handler. The constructor looks up
 * the activity's public startIntentSender method once by reflection. startIntent launches a
 * checkout PendingIntent through that method when it was found, and otherwise sends the
 * PendingIntent directly. postPurchaseState moves purchase updates onto the handler's thread,
 * where the subclass's onPurchaseStateChanged runs. Subclasses supply the three abstract
 * callbacks, which BillingNotifier calls.
 */
package com.prilano.talkingkote.googleinapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import java.lang.reflect.Method;

abstract public class BillingCallback {
    /**
     * Match the signature startIntentSender(IntentSender, Intent, int, int, int), so the
     * reflective lookup finds exactly that overload.
     */
    private static final Class[] paramTypes = {
            IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE
    };
    protected final Activity activity;
    private final Handler handler;
    private Method startIntentSenderMethod;
    /**
     * Reused on every startIntent call, and all five slots are overwritten before each invoke.
     */
    private Object[] params = new Object[5];

    public BillingCallback(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        try {
            // getMethod also searches inherited public methods; if the lookup fails, the field
            // stays null and startIntent falls back to PendingIntent.send.
            this.startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", paramTypes);
        } catch (SecurityException | NoSuchMethodException e) {
            this.startIntentSenderMethod = null;
        }
    }

    final void startIntent(PendingIntent pendingIntent, Intent intent) {
        if (startIntentSenderMethod != null) {
            try {
                params[0] = pendingIntent.getIntentSender();
                params[1] = intent;
                // flagsMask, flagsValues and extraFlags are all zero, so no intent flags are
                // changed.
                params[2] = 0;
                params[3] = 0;
                params[4] = 0;
                startIntentSenderMethod.invoke(activity, params);
                return;
            } catch (Exception exception) {
                // ignored
            }
        } else {
            try {
                // Uses the activity as the context, result code 0, and the given intent as fill-in
                // data.
                pendingIntent.send(activity, 0, intent);
            } catch (PendingIntent.CanceledException ce) {
                // ignored
            }
        }
    }

    final void postPurchaseState(PurchaseState state, String itemId, long purchaseTime,
                                 String signedData) {
        // Posting rather than calling directly makes the callback run on the handler's thread, not
        // on the thread that delivered the notification.
        handler.post(new PurchaseStateRunnable(this, state, itemId, 1, purchaseTime, signedData));
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChanged(PurchaseState state,
                                                String itemId, long purchaseTime, String signedData);

    public abstract void onResponseCode(ResponseCode responseCode);
}
