package com.prilano.talkingkote.video.share;

import android.app.Activity;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Passes the activity to the session once an upload ends. Its URL and IO exceptions are swallowed.
 */
final class FacebookLoginTask implements Runnable {

	private FacebookSharer sharer;
	private Activity activity;

	FacebookLoginTask(FacebookSharer sharer, Activity activity) {
		this.sharer = sharer;
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			this.sharer.session.a(this.activity);
		} catch (MalformedURLException e) {
			// failures are ignored
		} catch (IOException e) {
			// failures are ignored
		}
	}
}
