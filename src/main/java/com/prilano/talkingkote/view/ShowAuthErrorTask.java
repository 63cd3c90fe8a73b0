package com.prilano.talkingkote.view;

import android.widget.Toast;

import com.prilano.talkingkote.R;

/**
 * ShowAuthErrorTask describes a runnable task to display authorization error message
 */
final class ShowAuthErrorTask implements Runnable {
	private YouTubeUploadDialog dialog;
	ShowAuthErrorTask(YouTubeUploadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Uses the dialog's package-visible activity as the toast context.
		Toast.makeText(dialog.activity, R.string.youtube_upload_auth_error, Toast.LENGTH_LONG).show();
	}
}
