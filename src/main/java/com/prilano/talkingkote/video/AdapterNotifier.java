/*
 * Runnable that calls notifyDataSetChanged on the gallery adapter; it is posted with a delay so
 * several thumbnail loads cause one refresh.
 */
package com.prilano.talkingkote.video;

final class AdapterNotifier implements Runnable {

	private VideoGalleryAdapter adapter;

	AdapterNotifier(VideoGalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		this.adapter.notifyDataSetChanged();
	}
}
