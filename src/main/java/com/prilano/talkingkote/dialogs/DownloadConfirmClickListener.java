/*
 * Maps the confirmation dialog's buttons to callback calls: negative to onDeclined and positive to
 * onAccepted. Any other button value, such as neutral, does nothing, and so does any click when
 * the callback is null.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {

	private DownloadConfirmCallback callback;

	DownloadConfirmClickListener(DownloadConfirmCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE: {
				if (this.callback != null) {
					this.callback.onDeclined();
				}
				break;
			}
			case DialogInterface.BUTTON_POSITIVE: {
				if (this.callback != null) {
					this.callback.onAccepted();
				}
				break;
			}
		}
	}
}
