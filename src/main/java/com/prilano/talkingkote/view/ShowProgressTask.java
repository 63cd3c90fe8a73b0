/*
 * Replaces the upload dialog's content with an indeterminate progress layout and sets its message
 * to the uploading text.
 */
package com.prilano.talkingkote.view;

import android.widget.TextView;

import com.prilano.talkingkote.R;

/**
 * ShowProgressTask describes the runnable task of showing upload progress
 */
final class ShowProgressTask implements Runnable {
	private YouTubeUploadDialog dialog;
	ShowProgressTask(YouTubeUploadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.setContentView(R.layout.dialog_indeterminate_progress);
		// This lookup must come after setContentView, because the message view exists only in the
		// newly inflated progress layout.
		TextView messageView = (TextView) dialog.findViewById(R.id.message);
		messageView.setText(R.string.progress_uploading_youtube);
	}
}
