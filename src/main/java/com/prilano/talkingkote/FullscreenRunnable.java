/*
 * Turns on fullscreen for the activity's window when run; the flag is passed as both value and
 * mask, so only that bit changes.
 */
package com.prilano.talkingkote;

import android.view.WindowManager;

final class FullscreenRunnable implements Runnable {
	private TalkingKoteActivity activity;

	FullscreenRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
