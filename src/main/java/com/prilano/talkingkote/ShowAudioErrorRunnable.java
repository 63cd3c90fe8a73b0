/*
 * Runnable wrapper around the activity's showDialog(8) call; it holds only the activity it acts
 * on.
 */
package com.prilano.talkingkote;

final class ShowAudioErrorRunnable implements Runnable {
	private TalkingKoteActivity activity;

	ShowAudioErrorRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the activity's audio input error dialog, id 8.
	 */
	@Override
	public final void run() {
		activity.showDialog(8);
	}
}
