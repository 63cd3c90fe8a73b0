/*
 * Posted to the playback handler's thread, so the listener is added on the same thread where
 * loadSequence walks the list.
 */
package com.prilano.talkingkote.animation;

final class AddListenerTask implements Runnable {

	private PlaybackHandler playback;
	private PlaybackListener listener;

	AddListenerTask(PlaybackHandler playback, PlaybackListener listener) {
		this.playback = playback;
		this.listener = listener;
	}

	@Override
	public final void run() {
		playback.pendingListeners.add(this.listener);
	}
}
