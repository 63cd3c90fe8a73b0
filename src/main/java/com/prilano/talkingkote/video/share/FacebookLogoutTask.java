/*
 * Runnable that holds a FacebookSharer and an activity. run reads the sharer's session when it
 * runs, not when the task is built, so it logs out whatever session the sharer holds at that
 * moment.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs the session out once an upload ends. Its URL and IO exceptions are swallowed.
 */
final class FacebookLogoutTask implements Runnable {

	private FacebookSharer sharer;
	private Activity activity;

	FacebookLogoutTask(FacebookSharer sharer, Activity activity) {
		this.sharer = sharer;
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// MalformedURLException must be caught before IOException because it is a subclass of
			// it; in the reverse order the second catch would not compile.
			this.sharer.session.logout(this.activity);
		} catch (MalformedURLException e) {
			// failures are ignored
		} catch (IOException e) {
			// failures are ignored
		}
	}
}
