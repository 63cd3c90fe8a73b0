/*
 * A progress dialog that treats loss of window focus as a cancel, once setCallback has supplied
 * the installer and callback pair. On losing focus it detaches the installer's listener and
 * reports onInstallCancelled before the base class handles the change. The search key is swallowed
 * on both key down and key up.
 */
package com.prilano.talkingkote.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public final class InstallProgressDialog extends ProgressDialog {

	private InstallCallbackPair callback;

	public InstallProgressDialog(Context context) {
		super(context);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus && this.callback != null) {
			this.callback.installer.setListener(null);
			this.callback.callback.onInstallCancelled();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public final void setCallback(InstallCallbackPair callback) {
		this.callback = callback;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH ? true : super.onKeyUp(keyCode, event);
	}
}
