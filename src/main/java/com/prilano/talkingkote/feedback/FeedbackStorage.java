/*
 * Keeps one string per status key in a private preferences file and commits each save
 * synchronously. hasStatus is true for any stored value, even an empty one.
 */
package com.prilano.talkingkote.feedback;

import android.content.Context;
import android.content.SharedPreferences;

public final class FeedbackStorage {

    private SharedPreferences preferences;

    public FeedbackStorage(Context context) {
        Context appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("FeedbackStatus", Context.MODE_PRIVATE);
    }

    public final boolean saveStatus(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public final boolean hasStatus(String key) {
        return preferences.getString(key, null) != null;
    }

}
