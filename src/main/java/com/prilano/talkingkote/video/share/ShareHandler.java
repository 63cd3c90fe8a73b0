/*
 * Base for sharing targets: prepareAndShare makes sure the video exists in the saved-video folder
 * and then calls the subclass's share with the saved path. If no copy exists yet, it shows a
 * non-cancelable indeterminate dialog and leaves the copying, the dismissal and the share call to
 * CopyToGalleryTask.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.app.ProgressDialog;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.storage.VideoFiles;

import java.io.File;

public abstract class ShareHandler {

	public final void prepareAndShare(String path, Activity activity) {
		File f = new File(path);
		if (VideoFiles.hasSavedVideo(activity.getApplicationContext(), f.getName())) {
			share(VideoFiles.getSavedVideoPath(activity.getApplicationContext(), f.getName()), activity);
		} else {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.setMessage(activity.getString(R.string.progress_copy_to_gallery));
			dialog.show();
			new CopyToGalleryTask(this, activity, path, dialog, f).execute();
		}
	}

	protected abstract void share(String path, Activity activity);
}
