/*
 * Sends the video file straight to one named app package instead of through a chooser, asking for
 * a result.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands the saved video to the VK app; the activity records the result under request code 44.
 */
public final class VkSharer extends ShareHandler {

	@Override
	public final void share(String path, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This flag clears the started activity from the task when the task is reset, so coming
		// back through the launcher returns to this app's screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setType("video/mp4");
		// With a package set, only that app can take the intent. If it is not installed,
		// startActivityForResult throws ActivityNotFoundException, which share does not catch.
		intent.setPackage("com.vkontakte.android");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 44);
	}
}
