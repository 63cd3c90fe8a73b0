/*
 * Receives the download confirmation outcome: cancelled, declined with the negative button, or
 * accepted with the positive button.
 */
package com.prilano.talkingkote.dialogs;

public interface DownloadConfirmCallback {

	void onCancelled();

	void onDeclined();

	void onAccepted();
}
