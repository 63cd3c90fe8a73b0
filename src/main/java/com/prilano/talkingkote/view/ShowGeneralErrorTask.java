/*
 * Shows a long toast with the general upload error text, using the dialog's activity as context;
 * the upload dialog posts it to the UI thread when an upload fails.
 */
package com.prilano.talkingkote.view;

import android.widget.Toast;

import com.prilano.talkingkote.R;

/**
 * ShowGeneralErrorTask describes a runnable task for displaying general error
 */
final class ShowGeneralErrorTask implements Runnable {
	private YouTubeUploadDialog dialog;
	ShowGeneralErrorTask(YouTubeUploadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		Toast.makeText(dialog.activity, R.string.youtube_upload_general_error, Toast.LENGTH_LONG).show();
	}
}
