package com.prilano.talkingkote.view;

/**
 * ShowLoginFormTask is the dialog's runnable for showing log-in form 
 */
final class ShowLoginFormTask implements Runnable {
	private YouTubeUploadDialog dialog;
	ShowLoginFormTask(YouTubeUploadDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		// Re-inflates the form and refills stored credentials.
		dialog.setUpViews();
	}
}
