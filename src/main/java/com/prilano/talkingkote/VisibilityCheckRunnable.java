package com.prilano.talkingkote;

final class VisibilityCheckRunnable implements Runnable {
	private TalkingKoteActivity activity;

	VisibilityCheckRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Payments are refreshed only while the screen is on and a payment manager exists.
		if (activity.screenStateReceiver.isScreenOn() && activity.paymentManager != null) {
			activity.paymentManager.updateVisibility();
		}
	}
}
