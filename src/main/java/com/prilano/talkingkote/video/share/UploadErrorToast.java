/*
 * Runnable that shows the upload error toast for the given activity; upload failure callbacks post
 * it with runOnUiThread.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.widget.Toast;

import com.prilano.talkingkote.R;

final class UploadErrorToast implements Runnable {

	private Activity activity;

	UploadErrorToast(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(this.activity, R.string.facebook_upload_error, Toast.LENGTH_SHORT).show();
	}
}
