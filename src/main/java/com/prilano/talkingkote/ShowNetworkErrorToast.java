/*
 * When run, shows the video gallery's general network error message in a long toast.
 */
package com.prilano.talkingkote;

import android.widget.Toast;

final class ShowNetworkErrorToast implements Runnable {
	private VideoGalleryActivity activity;

	ShowNetworkErrorToast(VideoGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, R.string.video_gallery_general_network_error, Toast.LENGTH_LONG).show();
	}
}
