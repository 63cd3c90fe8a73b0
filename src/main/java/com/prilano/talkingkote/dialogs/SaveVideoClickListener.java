/*
 * Forwards a click to VideoDialogCallback.onSaveToGallery, which takes no arguments, so the stored
 * dialog is not passed on.
 */
package com.prilano.talkingkote.dialogs;

import android.app.Dialog;
import android.view.View;

final class SaveVideoClickListener implements View.OnClickListener {

	private VideoDialogCallback videoCallback;

	private Dialog dialog;

	SaveVideoClickListener(VideoDialogCallback callback, Dialog dialog) {
		this.videoCallback = callback;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.videoCallback.onSaveToGallery();
	}
}
