/*
 * When its dialog is dismissed, records a "cancel" statistics event and then removes dialog 2 from
 * the activity.
 */
package com.prilano.talkingkote;

import com.prilano.talkingkote.dialogs.DismissCallback;

final class CancelCallback implements DismissCallback {

	private TalkingKoteActivity activity;

	CancelCallback(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss() {
		this.activity.statistics.buyAnimation("cancel");
		this.activity.removeDialog(2);
	}
}
