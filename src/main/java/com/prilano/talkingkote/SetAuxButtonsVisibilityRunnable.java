/*
 * Shows or hides the top and bottom auxiliary button bars. The bottom bar stays hidden during a
 * replay even when visible is requested. The aux animations are shown whether the bars are shown
 * or hidden. Any error from the top bar or the animations is caught, so the bottom bar update
 * still runs.
 */
package com.prilano.talkingkote;

import android.view.View;

final class SetAuxButtonsVisibilityRunnable implements Runnable {
	private TalkingKoteActivity activity;
	private boolean visible;

	SetAuxButtonsVisibilityRunnable(TalkingKoteActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public final void run() {
		View topButtonsContainer = activity.findViewById(R.id.top_aux_buttons_container);
		View bottomButtonsContainer = activity.findViewById(R.id.bottom_aux_buttons_container);
		try {
			topButtonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (activity.auxAnimations != null) {
				activity.auxAnimations.show();
			}
		} catch (Throwable e) {
			// ignored so that the bottom container is still updated
		}
		bottomButtonsContainer.setVisibility(visible && !activity.characterAnimation.isReplaying()
				? View.VISIBLE : View.GONE);
	}
}
