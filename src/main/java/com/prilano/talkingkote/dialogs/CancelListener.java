/*
 * Turns a cancel of the dialog it is attached to into a call to DismissCallback.onDismiss,
 * whichever dialog sent it.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	private DismissCallback callback;

	CancelListener(DismissCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.callback.onDismiss();
	}
}
