/*
 * Dialog button handler that shares a fixed watch link as plain text, reports the share to the
 * activity's statistics, and then removes the activity's dialog 11. The link is set when the
 * listener is built, so every click shares that same URL. The three steps run in order on each
 * click: chooser, statistics, removeDialog.
 */
package com.prilano.talkingkote;

import android.content.DialogInterface;
import android.content.Intent;

import com.prilano.talkingkote.statistics.ResultCode;

/**
 * Shares the uploaded video's watch link, records an OK result, then drops dialog 11
 * so that the next upload's dialog shows its own link.
 */
final class ShareLinkConfirmListener implements DialogInterface.OnClickListener {
	private TalkingKoteActivity activity;
	private String watchUrl;

	ShareLinkConfirmListener(TalkingKoteActivity activity, String watchUrl) {
		this.activity = activity;
		this.watchUrl = watchUrl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, watchUrl);
		// createChooser always shows the picker, so the user chooses a text-sharing app each time
		// rather than a remembered default.
		this.activity.startActivity(Intent.createChooser(intent, null));
		this.activity.statistics.videoShareLink(ResultCode.OK);
		// removeDialog throws away the activity's saved dialog instance, so the next
		// showDialog(11) goes through onCreateDialog again instead of reusing this one.
		this.activity.removeDialog(11);
	}
}
