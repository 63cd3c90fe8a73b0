/*
 * Forwards a click to VideoDialogCallback.onClose, passing the dialog supplied at construction
 * rather than the clicked view.
 */
package com.prilano.talkingkote.dialogs;

import android.app.Dialog;
import android.view.View;

final class CloseVideoClickListener implements View.OnClickListener {

	private VideoDialogCallback videoCallback;

	private Dialog dialog;

	CloseVideoClickListener(VideoDialogCallback callback, Dialog dialog) {
		this.videoCallback = callback;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.videoCallback.onClose(this.dialog);
	}
}
