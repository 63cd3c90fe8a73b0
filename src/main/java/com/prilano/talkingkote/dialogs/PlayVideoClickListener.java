/*
 * Forwards a click to VideoDialogCallback.onPlay with the dialog supplied at construction, not the
 * clicked view.
 */
package com.prilano.talkingkote.dialogs;

import android.app.Dialog;
import android.view.View;

final class PlayVideoClickListener implements View.OnClickListener {

	private VideoDialogCallback videoCallback;

	private Dialog dialog;

	PlayVideoClickListener(VideoDialogCallback callback, Dialog dialog) {
		this.videoCallback = callback;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.videoCallback.onPlay(this.dialog);
	}
}
