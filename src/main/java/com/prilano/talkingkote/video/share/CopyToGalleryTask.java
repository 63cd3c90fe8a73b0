/*
 * Copies a video into the saved-video folder on a background thread, unless a file with the same
 * name is already saved there. Then, on the UI thread, it dismisses the progress dialog and passes
 * the saved copy's path to the ShareHandler. path and file refer to the same video; file supplies
 * the name looked up afterwards.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.prilano.talkingkote.storage.VideoFiles;

import java.io.File;

final class CopyToGalleryTask extends AsyncTask<Void, Void, Void>{

	private ShareHandler shareHandler;
	private Activity activity;
	private String path;
	private ProgressDialog progressDialog;
	private File file;

	CopyToGalleryTask(ShareHandler shareHandler, Activity activity,
			String path, ProgressDialog progressDialog, File file) {
		super();
		this.shareHandler = shareHandler;
		this.activity = activity;
		this.path = path;
		this.progressDialog = progressDialog;
		this.file = file;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		File source = new File(this.path);
		if (!VideoFiles.hasSavedVideo(this.activity.getApplicationContext(), source.getName())) {
			VideoFiles.copyToVideoFolder(this.activity.getApplicationContext(), this.path);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		this.progressDialog.dismiss();
		// The saved path is looked up by file name, so sharing uses the saved copy rather than the
		// original path.
		this.shareHandler.share(VideoFiles.getSavedVideoPath(this.activity.getApplicationContext(), this.file.getName()), this.activity);
	}
}
