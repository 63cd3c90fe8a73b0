/*
 * Runs on the UI thread and shows the activity's auxiliary animations, but only when that object
 * is not null.
 */
package com.prilano.talkingkote;

final class UpdateRunnable implements Runnable {

	private UpdateReceiver receiver;

	UpdateRunnable(UpdateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (this.receiver.activity.auxAnimations != null) {
			this.receiver.activity.auxAnimations.show();
		}
	}
}
