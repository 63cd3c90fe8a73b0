/*
 * On any button click in its dialog, reports a cancelled video share link to statistics and then
 * removes dialog 11 from the activity.
 */
package com.prilano.talkingkote;

import android.content.DialogInterface;

import com.prilano.talkingkote.statistics.ResultCode;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	private TalkingKoteActivity activity;

	CancelDialogListener(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.statistics.videoShareLink(ResultCode.CANCEL);
		this.activity.removeDialog(11);
	}
}
