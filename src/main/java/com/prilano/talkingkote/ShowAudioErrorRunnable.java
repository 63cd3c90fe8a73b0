package com.prilano.talkingkote;

final class ShowDialogEightRunnable implements Runnable {
	private TalkingKoteActivity activity;

	ShowDialogEightRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the activity's dialog with id 8.
	 */
	@Override
	public final void run() {
		activity.showDialog(8);
	}
}
