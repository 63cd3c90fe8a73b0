/*
 * Posted to the playback handler's thread, so the listener is removed on the same thread where
 * loadSequence walks the list.
 */
package com.prilano.talkingkote.animation;

final class RemoveListenerTask implements Runnable {

	private PlaybackHandler playback;
	private PlaybackListener listener;

	RemoveListenerTask(PlaybackHandler playback, PlaybackListener listener) {
		this.playback = playback;
		this.listener = listener;
	}

	@Override
	public final void run() {
		playback.pendingListeners.remove(this.listener);
	}
}
