/*
 * Outcomes of an install shown by the progress dialog: success, failure, cancel or dismissal.
 */
package com.prilano.talkingkote.dialogs;

public interface InstallCallback {

	void onInstallSucceeded();

	void onInstallFailed();

	void onInstallCancelled();

	void onInstallDismissed();
}
