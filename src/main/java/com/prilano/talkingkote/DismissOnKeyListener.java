/*
 * Dismisses the dialog on any key event and returns true, so the key counts as handled.
 */
package com.prilano.talkingkote;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissOnKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		dialog.dismiss();
		return true;
	}
}
