/*
 * On a cancel of the progress dialog, detaches the progress listener from the installer and then
 * reports onInstallCancelled. The cancel button goes through InstallCancelClickListener instead.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

import com.prilano.talkingkote.install.InstallManager;

final class InstallCancelListener implements DialogInterface.OnCancelListener {

	private InstallManager installer;

	private InstallCallback callback;

	InstallCancelListener(InstallManager installer, InstallCallback callback) {
		this.installer = installer;
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.installer.setListener(null);
		this.callback.onInstallCancelled();
	}
}
