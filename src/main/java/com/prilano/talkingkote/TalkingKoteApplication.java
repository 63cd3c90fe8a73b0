/*
 * Starts a crash-reporting session when the process starts, using the test key on debuggable
 * builds and the release key otherwise, and closes the session in onTerminate.
 */
package com.prilano.talkingkote;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;
import com.prilano.log.AppInfo;

public class TalkingKoteApplication extends Application {

    private static final String TAG = TalkingKoteApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        AppInfo appInfo = new AppInfo(this);

        String key = appInfo.isDebuggable() ? getString(R.string.test_bugsense_key) : getString(R.string.bugsense_key);
        BugSenseHandler.initAndStartSession(this, key);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        BugSenseHandler.closeSession(this);
        super.onTerminate();
    }
}
