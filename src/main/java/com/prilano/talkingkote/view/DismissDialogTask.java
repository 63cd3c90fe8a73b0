package com.prilano.talkingkote.view;

/**
 * DismissDialogTask is the runnable for dismissing this dialog
 */
final class DismissDialogTask implements Runnable {
	private YouTubeUploadDialog dialog;
	DismissDialogTask(YouTubeUploadDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		// Dismissing triggers onStop, which detaches this dialog from the uploader.
		dialog.dismiss();
	}
}
