/*
 * Alternates a CheckButton's background between a transparent image and its checked or unchecked
 * recording image, and reposts itself on the button every 300 ms.
 */
package com.prilano.talkingkote.view;

import com.prilano.talkingkote.R;

final class BlinkTask implements Runnable {
	private boolean visible;
	private CheckButton button;

	BlinkTask(CheckButton button) {
		this.button = button;
		// Starts hidden, so the first run shows the transparent image.
		this.visible = false;
	}

	@Override
	public final void run() {
		// switch visibility flag
		visible = !visible;
		// set corresponding background image
		button.setBackgroundResource(
				visible ? R.drawable.talking_kote_icon_rec_movie_transparent :
					button.checked ? R.drawable.talking_kote_icon_rec_movie_act :
						R.drawable.talking_kote_icon_rec_movie);
		// schedule next run
		button.postDelayed(this, 300);
	}
}
