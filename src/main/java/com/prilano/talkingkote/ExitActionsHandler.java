/*
 * When the install-error dialog is dismissed, this resets the activity's installer first and then
 * finishes the activity.
 */
package com.prilano.talkingkote;

import com.prilano.talkingkote.dialogs.InstallErrorCallback;

final class ExitActionsHandler implements InstallErrorCallback {
	private TalkingKoteActivity activity;

	ExitActionsHandler(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onInstallErrorDismissed() {
		activity.installer.reset();
		activity.finish();
	}
}
