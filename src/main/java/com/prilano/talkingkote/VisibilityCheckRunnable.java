package com.prilano.talkingkote;

final class VisibilityCheckRunnable implements Runnable {
	private TalkingKoteActivity activity;

	VisibilityCheckRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The banner's visibility is updated only while the screen is on and a banner exists.
		if (activity.screenStateReceiver.isScreenOn() && activity.adBanner != null) {
			activity.adBanner.updateVisibility();
		}
	}
}
