package com.prilano.talkingkote.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * ShowWatchUrlDialogTask describes a runnable task for displaying an uploaded video watch URL
 * dialog 
 */
final class ShowWatchUrlDialogTask implements Runnable {
	private Activity activity;
	private String watchUrl;
	
	public ShowWatchUrlDialogTask(Activity activity, String watchUrl) {
		this.activity = activity;
		this.watchUrl = watchUrl;
	}
	
	@Override
	public final void run() {
		Bundle args = new Bundle();
		args.putString("key_watch_url", watchUrl);
		// Passes the URL to the activity's managed dialog 11 under the same key the upload bundle
		// used.
		activity.showDialog(11, args);
	}
}
