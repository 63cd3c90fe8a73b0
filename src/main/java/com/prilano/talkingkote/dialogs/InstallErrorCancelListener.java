/*
 * Reports a cancel of the install error dialog the same way as its OK button, through
 * onInstallErrorDismissed.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

final class InstallErrorCancelListener implements DialogInterface.OnCancelListener {

	private InstallErrorCallback callback;

	InstallErrorCancelListener(InstallErrorCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.callback.onInstallErrorDismissed();
	}
}
