/*
 * Forwards a click on the view it is set on to DismissCallback.onDismiss, whichever view was
 * clicked.
 */
package com.prilano.talkingkote.dialogs;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {

	private DismissCallback callback;

	CloseButtonListener(DismissCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		this.callback.onDismiss();
	}
}
