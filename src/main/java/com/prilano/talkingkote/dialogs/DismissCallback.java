/*
 * Called by this package's close-button and cancel listeners to report a dialog's dismissal.
 */
package com.prilano.talkingkote.dialogs;

public interface DismissCallback {

	void onDismiss();
}
