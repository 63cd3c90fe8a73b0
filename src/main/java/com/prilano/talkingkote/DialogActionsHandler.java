/*
 * Handles the download-confirmation dialog. Declining or cancelling finishes the activity, and
 * cancelling also records a CANCEL download result. Accepting replaces dialog 4 with dialog 5,
 * records the attempt in settings and starts the installer's download.
 */
package com.prilano.talkingkote;

import com.prilano.talkingkote.dialogs.DownloadConfirmCallback;
import com.prilano.talkingkote.statistics.ResultCode;

final class DialogActionsHandler implements DownloadConfirmCallback {
	private TalkingKoteActivity activity;

	DialogActionsHandler(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDeclined() {
		activity.finish();
	}

	@Override
	public final void onCancelled() {
		activity.finish();
		activity.statistics.trackAnimationDownload(ResultCode.CANCEL);
	}

	@Override
	public final void onAccepted() {
		activity.removeDialog(4);
		activity.showDialog(5, null);
		activity.settings.markDownloadAttempted();
		activity.installer.startDownload();
	}
}
