/*
 * Actions of the video dialog; only onClose and onPlay receive the dialog, while the sharing and
 * saving actions take no arguments.
 */
package com.prilano.talkingkote.dialogs;

import android.app.Dialog;

public interface VideoDialogCallback {

	void onClose(Dialog dialog);

	void onPlay(Dialog dialog);

	void onEmailShare();

	void onPostVk();

	void onPostYoutube();

	void onPostFacebook();

	void onSaveToGallery();
}
