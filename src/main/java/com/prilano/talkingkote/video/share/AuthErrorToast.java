package com.prilano.talkingkote.video.share;

import android.widget.Toast;

import com.prilano.talkingkote.R;

/**
 * Shows the auth error text for either login failure callback. It must run on the UI thread, so
 * it is posted with runOnUiThread.
 */
final class AuthErrorToast implements Runnable {

	private FacebookLoginListener loginListener;

	AuthErrorToast(FacebookLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public final void run() {
		Toast.makeText(this.loginListener.activity, R.string.facebook_auth_error, Toast.LENGTH_SHORT).show();					
	}
}
