/*
 * Forwards a click to VideoDialogCallback.onPostVk, which takes no arguments, so the stored dialog
 * is not passed on.
 */
package com.prilano.talkingkote.dialogs;

import android.app.Dialog;
import android.view.View;

final class PostVkClickListener implements View.OnClickListener {

	private VideoDialogCallback videoCallback;

	private Dialog dialog;

	PostVkClickListener(VideoDialogCallback callback, Dialog dialog) {
		this.videoCallback = callback;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.videoCallback.onPostVk();
	}
}
