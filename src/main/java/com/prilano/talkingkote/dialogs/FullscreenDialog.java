/*
 * A dialog that uses the platform's translucent, title-less fullscreen theme. For the search key,
 * both key down and key up return true, so the base class never handles that key; all other keys
 * fall through to the base class. setCallback only stores the given object.
 */
package com.prilano.talkingkote.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public final class FullscreenDialog extends Dialog {

	private NoOpCallback callback;

	public FullscreenDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		if (this.callback != null) {
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public final void setCallback(NoOpCallback callback) {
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
