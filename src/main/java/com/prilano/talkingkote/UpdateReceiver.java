/*
 * On any broadcast, hands the work to the activity's UI thread through an UpdateRunnable, which
 * reads this receiver's activity field.
 */
package com.prilano.talkingkote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateReceiver extends BroadcastReceiver {

	final TalkingKoteActivity activity;

	UpdateReceiver(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.activity.runOnUiThread(new UpdateRunnable(this));
	}
}
