/*
 * Bridges installer events to the progress dialog and the caller's InstallCallback. Each progress
 * event resets the message from the reported state, using the unpacking text for UNPACKING and the
 * downloading text for any other state, and then sets the bar. Both end events detach this
 * listener from the installer before calling back. A result of false is reported as
 * onInstallDismissed, so only onError leads to onInstallFailed.
 */
package com.prilano.talkingkote.dialogs;

import com.prilano.talkingkote.install.InstallListener;
import com.prilano.talkingkote.install.InstallManager;
import com.prilano.talkingkote.install.InstallState;

final class InstallProgressListener implements InstallListener {

	private String unpackingText;

	private String downloadingText;

	private InstallManager installer;

	private InstallCallback callback;

	private InstallProgressDialog progressDialog;

	InstallProgressListener(InstallProgressDialog progressDialog,
	                                String unpackingText, String downloadingText,
	                                InstallManager installer, InstallCallback callback) {
		this.progressDialog = progressDialog;
		this.unpackingText = unpackingText;
		this.downloadingText = downloadingText;
		this.installer = installer;
		this.callback = callback;
	}

	@Override
	public final void onProgress(InstallState state, int progress) {
		this.progressDialog.setMessage(state == InstallState.UNPACKING ?
				this.unpackingText : this.downloadingText);
		this.progressDialog.setProgress(progress);
	}

	@Override
	public final void onResult(boolean success) {
		this.installer.setListener(null);
		if (success) {
			this.callback.onInstallSucceeded();
		} else {
			this.callback.onInstallDismissed();
		}
	}

	@Override
	public final void onError() {
		this.installer.setListener(null);
		this.callback.onInstallFailed();
	}
}
