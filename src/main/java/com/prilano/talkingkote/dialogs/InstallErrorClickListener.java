/*
 * Reports the install error dialog's neutral OK button through onInstallErrorDismissed; clicks
 * with any other button value are ignored.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

final class InstallErrorClickListener implements DialogInterface.OnClickListener {

	private InstallErrorCallback callback;

	InstallErrorClickListener(InstallErrorCallback callback) {
		this.callback = callback;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if (which == DialogInterface.BUTTON_NEUTRAL) {

			this.callback.onInstallErrorDismissed();
		}
	}
}
