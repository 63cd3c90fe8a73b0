/*
 * ShareHandler that uploads a video to Facebook: share opens the login dialog with the permissions
 * listed below, and FacebookLoginListener then carries out the upload.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.facebook.android.Facebook;
import com.prilano.log.AppInfo;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.statistics.StatisticsManager;

public class FacebookSharer extends ShareHandler {

	static final String TAG = FacebookSharer.class.getSimpleName();

	private static String[] PERMISSIONS = new String[] {
			"publish_stream", "read_stream", "offline_access", "video_upload"
	};

	private final String appId;
	/**
	 * session, progressDialog and statistics are package-visible because the login and upload
	 * listeners read and update them.
	 */
	final Facebook session;
	ProgressDialog progressDialog;
	StatisticsManager statistics;

	public FacebookSharer(StatisticsManager statistics, Context context) {
		// Debuggable builds use the test app id; all other builds use the release id.
		this.appId = context.getString(new AppInfo(context).isDebuggable() ? R.string.test_facebook_app_id : R.string.facebook_app_id);
		this.session = new Facebook(this.appId);
		this.statistics = statistics;
	}

	@Override
	public final void share(String path, Activity activity) {
		this.session.authorize(activity, PERMISSIONS, new FacebookLoginListener(this, activity, path));
	}
}
