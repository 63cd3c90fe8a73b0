package com.prilano.talkingkote.video.share;

import android.widget.Toast;

import com.prilano.talkingkote.R;

/**
 * Shows the same text as AuthErrorToast, but for the other login failure callback.
 */
final class LoginErrorToast implements Runnable {

	private FacebookLoginListener loginListener;

	LoginErrorToast(FacebookLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public final void run() {
		Toast.makeText(this.loginListener.activity, R.string.facebook_auth_error, Toast.LENGTH_SHORT).show();					
	}
}
