/*
 * Holds the installer and its callback together so that InstallProgressDialog can unregister and
 * report cancellation when it loses focus.
 */
package com.prilano.talkingkote.dialogs;

import com.prilano.talkingkote.install.InstallManager;

public final class InstallCallbackPair {

	final InstallManager installer;

	final InstallCallback callback;

	InstallCallbackPair(InstallManager installer, InstallCallback callback) {
		this.installer = installer;
		this.callback = callback;
	}
}
