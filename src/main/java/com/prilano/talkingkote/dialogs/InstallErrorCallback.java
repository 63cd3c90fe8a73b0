/*
 * Notified when the install error dialog is closed with its OK button or cancelled.
 */
package com.prilano.talkingkote.dialogs;

public interface InstallErrorCallback {

	void onInstallErrorDismissed();
}
