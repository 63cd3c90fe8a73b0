/*
 * Handles the progress dialog's cancel button. It first detaches the progress listener from the
 * installer, then reports onInstallDismissed rather than onInstallCancelled.
 */
package com.prilano.talkingkote.dialogs;

import android.content.DialogInterface;

import com.prilano.talkingkote.install.InstallManager;

final class InstallCancelClickListener implements DialogInterface.OnClickListener {

	private InstallManager installer;

	private InstallCallback callback;

	InstallCancelClickListener(InstallManager installer, InstallCallback callback) {
		this.installer = installer;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.installer.setListener(null);
		this.callback.onInstallDismissed();
	}
}
