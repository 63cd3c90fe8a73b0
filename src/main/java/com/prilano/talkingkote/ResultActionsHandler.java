/*
 * Handles install outcomes. Success records OK, finishes this activity and starts a new
 * TalkingKoteActivity. Failure records ERROR and replaces dialog 5 with dialog 6. Cancelling
 * finishes the activity; dismissing cancels the download first and then finishes.
 */
package com.prilano.talkingkote;

import android.content.Intent;

import com.prilano.talkingkote.dialogs.InstallCallback;
import com.prilano.talkingkote.statistics.ResultCode;

final class ResultActionsHandler implements InstallCallback {
	private TalkingKoteActivity activity;

	ResultActionsHandler(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onInstallSucceeded() {
		activity.statistics.trackAnimationDownload(ResultCode.OK);
		activity.finish();
		Intent installIntent = new Intent(activity, TalkingKoteActivity.class);
		activity.startActivity(installIntent);
	}

	@Override
	public final void onInstallFailed() {
		activity.statistics.trackAnimationDownload(ResultCode.ERROR);
		activity.removeDialog(5);
		activity.showDialog(6);
	}

	@Override
	public final void onInstallCancelled() {
		activity.finish();
	}

	@Override
	public final void onInstallDismissed() {
		activity.installer.cancelDownload();
		activity.finish();
	}
}
