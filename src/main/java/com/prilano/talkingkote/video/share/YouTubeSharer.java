/*
 * Keeps one uploader and one statistics manager for all shares. Each share call passes them to a
 * new YouTubeUploadDialog for the given path, with the activity as its context.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.app.Dialog;

import com.prilano.youtube.VideoUploader;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.talkingkote.view.YouTubeUploadDialog;

/**
 * Shares through a YouTubeUploadDialog built from the saved path.
 */
public final class YouTubeSharer extends ShareHandler {

	private VideoUploader uploader;
	private StatisticsManager statistics;

	public YouTubeSharer(VideoUploader uploader, StatisticsManager statistics) {
		this.uploader = uploader;
		this.statistics = statistics;
	}

	@Override
	public final void share(String path, Activity activity) {
		// A new dialog is built on every call, so each one starts from the path it was given; the
		// uploader and statistics are the same instances every time.
		Dialog dialog = new YouTubeUploadDialog(activity, path, this.uploader, this.statistics);
		// The back key does not dismiss the upload dialog.
		dialog.setCancelable(false);
		// show is called directly rather than through showDialog, so the activity neither manages
		// nor recreates this dialog.
		dialog.show();	
	}
}
