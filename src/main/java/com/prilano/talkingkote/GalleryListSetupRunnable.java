/*
 * When run, makes the gallery activity the click listener of its feed list and gives the list the
 * activity's adapter.
 */
package com.prilano.talkingkote;

final class GalleryListSetupRunnable implements Runnable {
	private VideoGalleryActivity activity;

	GalleryListSetupRunnable(VideoGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.feedList.setOnItemClickListener(activity);
		activity.feedList.setAdapter(activity.adapter);
	}
}
