/*
 * Runnable that swaps the activity's dialog 1 for dialog 10; it holds only the activity.
 */
package com.prilano.talkingkote;

final class ShowVideoDialogRunnable implements Runnable {
	private TalkingKoteActivity activity;

	ShowVideoDialogRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	/**
	 * removeDialog hides dialog 1 and also discards its saved instance, so a later showDialog(1)
	 * builds it anew.
	 */
	@Override
	public final void run() {
		// Dialog 1 is removed before dialog 10 is shown.
		activity.removeDialog(1);
		activity.showDialog(10);
	}
}
