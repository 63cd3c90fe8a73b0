/*
 * Receives the outcome of the video POST started by FacebookLoginListener; only onComplete records
 * OK, while the three failure callbacks also post UploadErrorToast.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;

import com.facebook.android.AsyncFacebookRunner;
import com.prilano.talkingkote.statistics.ResultCode;

/**
 * Upload callbacks. Each one records the result, dismisses and clears the progress dialog, then
 * runs FacebookLogoutTask.
 */
final class FacebookUploadListener implements AsyncFacebookRunner.RequestListener {

	private FacebookSharer sharer;
	private Activity activity;

	FacebookUploadListener(FacebookSharer sharer, Activity activity) {
		this.sharer = sharer;
		this.activity = activity;
	}

	@Override
	public final void onFacebookError() {
		this.sharer.statistics.videoFb(ResultCode.ERROR);
		// runOnUiThread is used because this callback may run on the runner's background thread.
		this.activity.runOnUiThread(new UploadErrorToast(this.activity));
		// Relies on FacebookLoginListener having set progressDialog before the request; clearing
		// the field afterwards drops the sharer's reference to the dismissed dialog.
		this.sharer.progressDialog.dismiss();
		this.sharer.progressDialog = null;
		// The logout task runs on its own thread, so this callback returns without waiting for it.
		new Thread(new FacebookLogoutTask(this.sharer, this.activity)).start();
	}

	@Override
	public final void onIOException() {
		this.sharer.statistics.videoFb(ResultCode.ERROR);
		this.activity.runOnUiThread(new UploadErrorToast(this.activity));
		this.sharer.progressDialog.dismiss();
		this.sharer.progressDialog = null;
		new Thread(new FacebookLogoutTask(this.sharer, this.activity)).start();
	}

	@Override
	public final void onMalformedURLException() {
		this.sharer.statistics.videoFb(ResultCode.ERROR);
		this.activity.runOnUiThread(new UploadErrorToast(this.activity));
		this.sharer.progressDialog.dismiss();
		this.sharer.progressDialog = null;
		new Thread(new FacebookLogoutTask(this.sharer, this.activity)).start();
	}

	@Override
	public final void onComplete(String response) {
		// A successful upload shows no toast; dismissing the dialog is the only visible result.
		this.sharer.statistics.videoFb(ResultCode.OK);
		this.sharer.progressDialog.dismiss();
		this.sharer.progressDialog = null;
		new Thread(new FacebookLogoutTask(this.sharer, this.activity)).start();
	}
}
