/*
 * ShareHandler whose share does nothing, so prepareAndShare only makes sure a saved copy of the
 * video exists.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;

public final class NoopSharer extends ShareHandler {

	@Override
	public final void share(String path, Activity activity) { }
}
