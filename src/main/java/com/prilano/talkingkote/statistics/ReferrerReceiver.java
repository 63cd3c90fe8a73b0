/*
 * Saves the "referrer" string extra of a received broadcast through
 * AppPreferences.setReferrerString.
 */
package com.prilano.talkingkote.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilano.talkingkote.preferences.AppPreferences;

public class ReferrerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing referrer extra gives null, which is passed on unchanged.
        String referrer = intent.getExtras().getString("referrer");
        AppPreferences appPreferences = new AppPreferences(context);
        appPreferences.setReferrerString(referrer);
    }
}
