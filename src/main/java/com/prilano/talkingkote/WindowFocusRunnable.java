/*
 * On a window focus change, shows the top buttons, checks the SD card again and passes the
 * activity's paused flag to the screen receiver. Without focus it pauses scene interaction; with
 * focus it shows the aux animations.
 */
package com.prilano.talkingkote;

import android.view.View;

final class WindowFocusRunnable implements Runnable {
	private TalkingKoteActivity activity;

	WindowFocusRunnable(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.findViewById(R.id.top_aux_buttons_container).setVisibility(
				View.VISIBLE);

		activity.checkSdCardExists();

		if (activity.screenStateReceiver != null) {
			activity.screenStateReceiver.setResumeOnFocus(activity.paused);
		}

		if (!activity.hasWindowFocus()) {
			if (activity.sceneController != null) {
				activity.sceneController.pauseInteraction();
			}
		} else {
			activity.auxAnimations.show();
		}
	}
}
