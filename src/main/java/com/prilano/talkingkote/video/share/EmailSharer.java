/*
 * Builds a send intent that carries the video file as an mp4 stream and lets the user pick any app
 * that accepts it, through a chooser.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends the saved video by e-mail; the activity records the result under request code 32.
 */
public final class EmailSharer extends ShareHandler {

	@Override
	public final void share(String path, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		// Using startActivityForResult with 32 delivers the outcome to the activity's
		// onActivityResult under that request code.
		activity.startActivityForResult(Intent.createChooser(intent, null), 32);
	}
}
