/*
 * Reports a cancel of the download confirmation dialog as onCancelled; when the callback is null,
 * the cancel is ignored.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

final class DownloadConfirmCancelListener implements DialogInterface.OnCancelListener {

	private DownloadConfirmCallback callback;

	DownloadConfirmCancelListener(DownloadConfirmCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.callback != null) {
			this.callback.onCancelled();
		}
	}
}
